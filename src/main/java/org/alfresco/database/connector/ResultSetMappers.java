/*
 * Turns JDBC rows into the connector's model objects: nodes, child associations, properties,
 * QNames, content metadata, access control entries, tags, ids and commit times. Per-node
 * collections share one grouping routine. It walks the cursor once and maps each row. It takes the
 * node id either from the built item or from the row itself. It then gathers the items into one
 * set per node id, so rows must arrive sorted by ascending node id. Required column readers throw
 * IllegalStateException on SQL NULL, while optional readers return null. The single-row mappers
 * read the row the cursor is already on, while the collection, id and commit-time methods advance
 * the cursor themselves.
 */
package org.alfresco.database.connector;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.alfresco.database.connector.model.AccessControlEntry;
import org.alfresco.database.connector.model.AccessControlEntryKey;
import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;
import org.alfresco.database.connector.model.ContentMetadata;
import org.alfresco.database.connector.model.NodeIdRange;
import org.alfresco.database.connector.model.NodeProperty;
import org.alfresco.database.connector.model.PropertyKey;
import org.alfresco.database.connector.model.PropertyValue;
import org.alfresco.database.connector.model.QName;
import org.alfresco.database.connector.model.TagData;
import org.alfresco.database.connector.model.TransactionCommitTimeRange;
import org.alfresco.database.connector.util.DateTimeConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Its only instance state is the converter; the logger is static.
 */
class ResultSetMappers {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResultSetMappers.class);
    /**
     * Used only by optionalDateTime to parse the audit timestamp columns.
     */
    private final DateTimeConverter dateTimeConverter;

    public ResultSetMappers() {
        this.dateTimeConverter = new DateTimeConverter();
    }

    /**
     * Each call returns a new mapper instance.
     */
    public ResultSetExtractor<NodeIdRange> nodeIdRangeExtractor() {
        return new NodeIdRangeMapper();
    }

    public ResultSetExtractor<TransactionCommitTimeRange> transactionCommitTimeRangeExtractor() {
        return new TransactionCommitTimeRangeMapper();
    }

    /**
     * Reads only the current row and never calls next. A NULL in id, type_qname_id, timestamp,
     * uuid, store_protocol, type_name or type_uri throws. acl_id and the audit columns may be
     * null.
     */
    public AlfrescoNode mapToAlfrescoNode(ResultSet rs) throws SQLException {
        AlfrescoNode alfrescoNode = new AlfrescoNode();

        alfrescoNode.setId(requiredLong(rs, "id"));

        alfrescoNode.setTypeQnameId(requiredLong(rs, "type_qname_id"));
        alfrescoNode.setAclId(optionalLong(rs, "acl_id"));
        alfrescoNode.setTimestamp(requiredLong(rs, "timestamp"));
        alfrescoNode.setNodeRef(requiredString(rs, "uuid"));
        alfrescoNode.setProtocol(requiredString(rs, "store_protocol"));

        alfrescoNode.setCreator(optionalString(rs, "audit_creator"));
        alfrescoNode.setModifier(optionalString(rs, "audit_modifier"));
        // An unparseable audit date is logged and stored as null rather than failing the whole
        // row.
        alfrescoNode.setCreatedAt(optionalDateTime(rs, "audit_created"));
        alfrescoNode.setModifiedAt(optionalDateTime(rs, "audit_modified"));
        alfrescoNode.setAccessed(optionalDateTime(rs, "audit_accessed"));

        // The type QName reuses type_qname_id as its id, so type_name and type_uri must come from
        // the same joined type row.
        QName typeQname = new QName();
        typeQname.setId(alfrescoNode.getTypeQnameId());
        typeQname.setLocalName(requiredString(rs, "type_name"));
        typeQname.setUri(requiredString(rs, "type_uri"));
        alfrescoNode.setType(typeQname);

        return alfrescoNode;
    }

    /**
     * Reads only the current row, and every column is required.
     */
    public ChildAssocMetaData mapToChildAssociationMetaData(ResultSet rs) throws SQLException {
        ChildAssocMetaData childAssocMetaData = new ChildAssocMetaData();

        childAssocMetaData.setChildId(requiredLong(rs, "child_id"));
        childAssocMetaData.setUri(requiredString(rs, "uri"));
        childAssocMetaData.setName(requiredString(rs, "name"));
        childAssocMetaData.setParentId(requiredLong(rs, "parent_id"));
        childAssocMetaData.setParentUuid(requiredString(rs, "parent_uuid"));

        return childAssocMetaData;
    }

    /**
     * The grouping key is the node id inside each mapped property key, so the query must order
     * rows by node_id.
     */
    public Map<Long, Set<NodeProperty>> mapToNodeProperties(ResultSet resultSet) throws SQLException {
        return mapToNodeRelatedItems(resultSet,
                this::mapToNodeProperty,
                NodeIdExtractor.fromItem(p -> p.getPropertyKey().getNodeId()));
    }

    /**
     * Groups by child_id, so the rows must be sorted by the child node id.
     */
    public Map<Long, Set<ChildAssocMetaData>> mapToChildAssocMetaDatas(ResultSet resultSet) throws SQLException {
        return mapToNodeRelatedItems(resultSet,
                this::mapToChildAssociationMetaData,
                NodeIdExtractor.fromItem(ChildAssocMetaData::getChildId));
    }

    /**
     * A QName carries no node id, so the key is read from the row's node_id column instead.
     */
    public Map<Long, Set<QName>> mapToQNames(ResultSet resultSet) throws SQLException {
        return mapToNodeRelatedItems(resultSet,
                this::mapToQName,
                NodeIdExtractor.fromResultSet(rs -> requiredLong(rs, "node_id")));
    }

    public Map<Long, Set<ContentMetadata>> mapToContentData(ResultSet resultSet) throws SQLException {
        return mapToNodeRelatedItems(resultSet,
                this::mapToContentMetadata,
                NodeIdExtractor.fromResultSet(rs -> requiredLong(rs, "node_id")));
    }

    public Map<Long, Set<AccessControlEntry>> mapToAccessControlEntries(ResultSet resultSet) throws SQLException {
        return mapToNodeRelatedItems(resultSet,
                this::mapToAccessControlEntry,
                NodeIdExtractor.fromItem(a -> a.getAccessControlEntryKey().getNodeId()));
    }

    /**
     * Reads at most the first row and returns -1 when there is none.
     */
    public Long mapToId(ResultSet rs) throws SQLException {
        return rs.next() ? requiredLong(rs, "id") : -1;
    }

    /**
     * Returns null both when there is no row and when the column is NULL, so callers cannot tell
     * the two apart.
     */
    public Long mapToMinCommitTime(ResultSet rs) throws SQLException {
        return rs.next() ? optionalLong(rs, "min_commit_time") : null;
    }

    /**
     * node_id, list_index and locale_id are required; locale_str, local_name and uri may be null.
     */
    private NodeProperty mapToNodeProperty(ResultSet rs) throws SQLException {
        NodeProperty nodeProperty = new NodeProperty();

        PropertyKey propertyKey = new PropertyKey();
        PropertyValue propertyValue = new PropertyValue();

        propertyKey.setNodeId(requiredLong(rs, "node_id"));
        propertyKey.setListIndex(requiredInt(rs, "list_index"));
        propertyKey.setLocaleId(requiredLong(rs, "locale_id"));
        propertyKey.setLocaleStr(rs.getString("locale_str"));
        propertyKey.setLocalName(rs.getString("local_name"));
        propertyKey.setUri(rs.getString("uri"));

        // Primitive getters turn NULL into false or 0, so unused value columns hold defaults. Only
        // string_value and serializable_value keep null.
        propertyValue.setBooleanValue(rs.getBoolean("boolean_value"));
        propertyValue.setDoubleValue(rs.getDouble("double_value"));
        propertyValue.setFloatValue(rs.getFloat("float_value"));
        propertyValue.setLongValue(rs.getLong("long_value"));
        propertyValue.setStringValue(rs.getString("string_value"));
        propertyValue.setSerializableValue(rs.getBytes("serializable_value"));
        propertyValue.setActualType(rs.getInt("actual_type_n"));
        propertyValue.setPersistedType(rs.getInt("persisted_type_n"));

        nodeProperty.setPropertyKey(propertyKey);
        nodeProperty.setPropertyValue(propertyValue);

        return nodeProperty;
    }

    private QName mapToQName(ResultSet rs) throws SQLException {
        QName qName = new QName();
        qName.setId(requiredLong(rs, "id"));
        qName.setLocalName(requiredString(rs, "local_name"));
        qName.setUri(requiredString(rs, "uri"));
        return qName;
    }

    private ContentMetadata mapToContentMetadata(ResultSet rs) throws SQLException {
        ContentMetadata contentMetadata = new ContentMetadata();
        contentMetadata.setId(requiredLong(rs, "id"));
        Long contentSize = optionalLong(rs, "content_size");
        // A NULL content_size becomes 0, so the size is never null in the result.
        contentMetadata.setContentSize(contentSize == null ? 0 : contentSize);
        contentMetadata.setEncodingStr(optionalString(rs, "encoding_str"));
        contentMetadata.setMimetypeStr(optionalString(rs, "mimetype_str"));
        return contentMetadata;
    }

    private AccessControlEntry mapToAccessControlEntry(ResultSet rs) throws SQLException {
        AccessControlEntry accessControlEntry = new AccessControlEntry();
        AccessControlEntryKey key = new AccessControlEntryKey();
        key.setNodeId(requiredLong(rs, "node_id"));
        // authority may be null, but a NULL in allowed throws.
        key.setAuthority(optionalString(rs, "authority"));
        accessControlEntry.setAccessControlEntryKey(key);
        accessControlEntry.setAllowed(requiredBoolean(rs, "allowed"));
        return accessControlEntry;
    }

    // Groups consecutive rows by node id; rows must arrive sorted by ascending node id.
    private <T> Map<Long, Set<T>> mapToNodeRelatedItems(
            ResultSet resultSet,
            RowMapper<T> rowMapper,
            NodeIdExtractor<T> nodeIdExtractor) throws SQLException {
        Map<Long, Set<T>> items = new HashMap<>();
        // The sentinel plus the null set make the first row always open a new group.
        long previousNodeId = Long.MIN_VALUE;
        Set<T> setToFill = null;
        while (resultSet.next()) {
            T item = rowMapper.mapSingleRow(resultSet);
            long currentNodeId = nodeIdExtractor.extractNodeId(item, resultSet);
            // Trace for ids 5,5,7: row one opens a set for 5, row two joins it, and row three
            // stores the set for 5 and opens one for 7. For 7,5 or 5,7,5 the check throws, so each
            // node id must form a single contiguous run.
            if (previousNodeId != currentNodeId || setToFill == null) {
                if (currentNodeId <= previousNodeId) {
                    throw new IllegalStateException("Node id ascending order not preserved (...," + previousNodeId + "," + currentNodeId + ",...)");
                }
                if (setToFill != null) {
                    items.put(previousNodeId, setToFill);
                }
                previousNodeId = currentNodeId;
                setToFill = new HashSet<>();
            }
            // Items that are equal under their equals method collapse into one entry within a
            // node's set.
            setToFill.add(item);
        }
        // Stores the last open group. An empty result set leaves setToFill null and returns an
        // empty map.
        if (setToFill != null) {
            items.put(previousNodeId, setToFill);
        }
        return items;
    }

    private ZonedDateTime optionalDateTime(ResultSet rs, String columnLabel) throws SQLException {
        try {
            // Any exception from conversion is caught. The log line reads the row's id column, so
            // rows passed here need that column.
            return dateTimeConverter.convertToEntityAttribute(optionalString(rs, columnLabel));
        } catch (Exception e) {
            LOGGER.error("impossible to get epoch value from {} for node {}", columnLabel, requiredLong(rs, "id"));
            return null;
        }
    }

    private boolean requiredBoolean(ResultSet rs, String columnLabel) throws SQLException {
        // wasNull reports on the last column read, so the read must come before requireNonNull.
        // Swapping them would check the wrong column.
        boolean b = rs.getBoolean(columnLabel);
        requireNonNull(rs, columnLabel);
        return b;
    }

    private String requiredString(ResultSet rs, String columnLabel) throws SQLException {
        String s = optionalString(rs, columnLabel);
        requireNonNull(rs, columnLabel);
        return s;
    }

    private String optionalString(ResultSet rs, String columnLabel) throws SQLException {
        return rs.getString(columnLabel);
    }

    private int requiredInt(ResultSet rs, String columnLabel) throws SQLException {
        int i = rs.getInt(columnLabel);
        requireNonNull(rs, columnLabel);
        return i;
    }

    private long requiredLong(ResultSet rs, String columnLabel) throws SQLException {
        long l = rs.getLong(columnLabel);
        requireNonNull(rs, columnLabel);
        return l;
    }

    private Long optionalLong(ResultSet rs, String columnLabel) throws SQLException {
        // getLong returns 0 for NULL, so wasNull is what tells a real 0 from a missing value.
        long l = rs.getLong(columnLabel);
        return rs.wasNull() ? null : l;
    }

    /**
     * Valid only directly after the column read it guards, because any other getter in between
     * resets what wasNull reports.
     */
    private void requireNonNull(ResultSet rs, String columnLabel) throws SQLException {
        if (rs.wasNull()) {
            throw new IllegalStateException("Unexpected null has been detected for the `" + columnLabel + "` column");
        }
    }

    public Map<String, TagData> mapToTags(ResultSet rs) throws SQLException {
        // Keys are each tag's UUID, and a later row with the same UUID replaces the earlier one.
        // Map.copyOf returns an unmodifiable map.
        Map<String, TagData> tags = new HashMap<>(1024);
        while (rs.next()) {
            TagData tag = new TagData(
                    requiredString(rs, "tagid"),
                    requiredString(rs, "tagname")
            );
            tags.put(tag.getTagUUID(), tag);
        }
        return Map.copyOf(tags);
    }

    @FunctionalInterface
    private interface RowMapper<T> {
        T mapSingleRow(ResultSet rs) throws SQLException;
    }

    @FunctionalInterface
    private interface NodeIdExtractor<T> {
        /**
         * Takes the id from the already mapped item and ignores the row; use it when the item
         * carries its node id.
         */
        static <T> NodeIdExtractor<T> fromItem(Function<T, Long> nodeIdFromItem) {
            return (item, rs) -> nodeIdFromItem.apply(item);
        }

        /**
         * Reads the id from the current row, for items that do not store their node id.
         */
        static <T> NodeIdExtractor<T> fromResultSet(RowMapper<Long> nodeIdFromResultSet) {
            return (item, rs) -> nodeIdFromResultSet.mapSingleRow(rs);
        }

        /**
         * Returns a primitive long so the grouping loop can compare ids with != and <=.
         */
        long extractNodeId(T item, ResultSet rs) throws SQLException;
    }
}
