/*
 * Runs metadata queries through a named-parameter JDBC template and maps the rows to node,
 * association, tag and range models, while subclasses supply the SQL for each lookup through the
 * abstract query methods. Loading nodes is the main path: getAlfrescoNodes fetches the base rows,
 * then fetchRelatedData splits the node ids into chunks by the configured IN-clause limit and runs
 * six follow-up queries per chunk. Each follow-up result is written onto the node objects that
 * were already loaded. Id filters larger than the limit are themselves split and loaded chunk by
 * chunk, and the other lookups each run a single query.
 */
package org.alfresco.database.connector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.alfresco.database.connector.config.DatabaseProperties;
import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;
import org.alfresco.database.connector.model.NodeIdRange;
import org.alfresco.database.connector.model.TagData;
import org.alfresco.database.connector.model.TransactionCommitTimeRange;
import org.alfresco.database.connector.util.MetadataRepositoryUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Responsible for executing queries and mapping results to the appropriate data model.
 *
 */
public abstract class JdbcMetadataRepository implements AlfrescoMetadataRepository {

    /**
     * One mapper instance supplies the row mappers and extractors for every query; the two range
     * extractors below are taken from it once and reused.
     */
    private final ResultSetMappers resultSetMappers = new ResultSetMappers();

    private final ResultSetExtractor<NodeIdRange> nodeIdRangeMapper = resultSetMappers.nodeIdRangeExtractor();
    private final ResultSetExtractor<TransactionCommitTimeRange> transactionCommitTimeRangeMapper = resultSetMappers.transactionCommitTimeRangeExtractor();

    /**
     * Not final because setJdbcTemplate can replace it; the constructor wraps a plain JdbcTemplate
     * so queries can bind the named parameters carried by QueryWithParams.
     */
    private NamedParameterJdbcTemplate jdbcTemplate;
    private final DatabaseProperties databaseProperties;

    public JdbcMetadataRepository(JdbcTemplate jdbcTemplate, DatabaseProperties databaseProperties) {
        this.jdbcTemplate = new NamedParameterJdbcTemplate(Objects.requireNonNull(jdbcTemplate));
        this.databaseProperties = Objects.requireNonNull(databaseProperties);
    }

    @Override
    public List<AlfrescoNode> getAlfrescoNodes(NodeParams params) {
        // An id filter that is present but empty matches nothing, so no query is run; an absent id
        // filter passes both checks and goes to a single query.
        if (hasEmptyIdsParam(params)) {
            return List.of();
        }

        // For example, with a limit of 1000 and 2500 ids, the ids are split and loaded in chunks
        // instead of in one IN clause.
        if (hasInClauseWithExceedingLimit(params)) {
            return getAlfrescoNodesByIdSetInChunks(params);
        }

        QueryWithParams queryWithParams = getNodesQuery(params);
        List<AlfrescoNode> nodes = jdbcTemplate.query(queryWithParams.query(), queryWithParams.params(),
                (rs, i) -> resultSetMappers.mapToAlfrescoNode(rs));
        // Related data is set on these same node objects, so the list returned is the one from the
        // query, now filled in.
        return fetchRelatedData(nodes);
    }

    private boolean hasInClauseWithExceedingLimit(NodeParams params) {
        return params.getIds()
                .filter(ids -> ids.size() > databaseProperties.getWhereInClauseLimit())
                .isPresent();
    }

    private boolean hasEmptyIdsParam(NodeParams params) {
        return params.getIds()
                .filter(Set::isEmpty)
                .isPresent();
    }

    /**
     * Each chunk goes back through getAlfrescoNodes with only the ids replaced, so it is checked
     * against the limit again and has its related data loaded within that call; results are
     * appended in chunk order.
     */
    private List<AlfrescoNode> getAlfrescoNodesByIdSetInChunks(NodeParams params) {
        return params.getIds().map(ids -> {
                    List<AlfrescoNode> allChunks = new ArrayList<>(ids.size());
                    MetadataRepositoryUtils.split(ids, databaseProperties.getWhereInClauseLimit())
                            .forEach(chunk -> allChunks.addAll(getAlfrescoNodes(params.withIds(chunk))));
                    return allChunks;
                }).orElse(List.of());
    }

    @Override
    public List<Long> getFolderHierarchyNodeIds(String folderId) {
        QueryWithParams queryWithParams = getFolderHierarchyIdsQuery(Objects.requireNonNull(folderId, "Invalid folder id <null>"));
        List<Long> ids = jdbcTemplate.query(queryWithParams.query(), queryWithParams.params(),
                (rs, i) -> rs.getLong("id"));
        // Sorts ascending in natural Long order, so callers get the ids in a fixed order whatever
        // order the database returns them in.
        ids.sort(null);
        return ids;
    }

    @Override
    public Set<ChildAssocMetaData> getChildAssocMetaData(ChildAssocParams childAssocParams) {
        // Only the single requested child id is queried, using the same association query that
        // node loading uses.
        QueryWithParams queryWithParams = getParentAssociationsQuery(Set.of(childAssocParams.id()), childAssocParams.ordinalities());
        List<ChildAssocMetaData> result = jdbcTemplate.query(queryWithParams.query(), queryWithParams.params(),
                (rs, i) -> resultSetMappers.mapToChildAssociationMetaData(rs));
        // Rows that are equal as ChildAssocMetaData objects collapse into a single entry.
        return new HashSet<>(result);
    }

    @Override
    public Map<String, TagData> getAllTags() {
        QueryWithParams queryWithParams = getAllTagsQuery();
        return jdbcTemplate.query(queryWithParams.query(), queryWithParams.params(), resultSetMappers::mapToTags);
    }

    @Override
    public Long getDBIdFromNodeRef(String nodeRef) {
        QueryWithParams queryWithParams = getDBIdFromNodeRefQuery(nodeRef);
        return jdbcTemplate.query(queryWithParams.query(), queryWithParams.params(), resultSetMappers::mapToId);
    }

    @Override
    public Long getMinCommitTimeMs() {
        QueryWithParams queryWithParams = getMinCommitTimeQuery();
        return jdbcTemplate.query(queryWithParams.query(), queryWithParams.params(), resultSetMappers::mapToMinCommitTime);
    }

    @Override
    public Optional<NodeIdRange> getNodeIdRange() {
        QueryWithParams queryWithParams = getNodeIdRangeQuery();
        // The extractor returns null when no usable range is found, and that null becomes an empty
        // Optional.
        return Optional.ofNullable(jdbcTemplate.query(queryWithParams.query(), queryWithParams.params(),
                nodeIdRangeMapper));
    }

    @Override
    public Optional<TransactionCommitTimeRange> getTransactionCommitTimeRange() {
        QueryWithParams queryWithParams = getTransactionCommitTimeRangeQuery();
        return Optional.ofNullable(jdbcTemplate.query(queryWithParams.query(), queryWithParams.params(),
                transactionCommitTimeRangeMapper));
    }

    private List<AlfrescoNode> fetchRelatedData(List<AlfrescoNode> nodes) {
        if (nodes.isEmpty()) {
            return nodes;
        }

        // Keys are node ids; Collectors.toUnmodifiableMap throws IllegalStateException if two
        // nodes share an id.
        Map<Long, AlfrescoNode> nodesMap = nodes.stream()
                .collect(Collectors.toUnmodifiableMap(AlfrescoNode::getId, Function.identity()));
        Set<Long> nodeIds = nodesMap.keySet();

        // node ids are split into chunks so that no query exceeds the configured WHERE IN clause limit
        MetadataRepositoryUtils.split(nodeIds, databaseProperties.getWhereInClauseLimit())
                .forEach(subset -> fetchRelatedDataForSubset(nodesMap, subset));
        return nodes;
    }

    /**
     * Runs six separate queries for each subset, one per kind of related data; each setter is
     * called only for nodes that have rows in that result, so other nodes are left as they were.
     */
    private void fetchRelatedDataForSubset(Map<Long, AlfrescoNode> nodesMap, Set<Long> subset) {
        setRelatedData(nodesMap, AlfrescoNode::setNodeProperties, getNodePropertiesQuery(subset), resultSetMappers::mapToNodeProperties);
        // Primary and secondary parent associations use the same query with different ordinality
        // sets, but the primary result goes through extractPrimaryParentAssociation rather than a
        // plain setter.
        setRelatedData(nodesMap, AlfrescoNode::extractPrimaryParentAssociation, getParentAssociationsQuery(subset, Set.of(ParentChildAssociationOrdinality.PRIMARY)), resultSetMappers::mapToChildAssocMetaDatas);
        setRelatedData(nodesMap, AlfrescoNode::setSecondaryParentAssociations, getParentAssociationsQuery(subset, Set.of(ParentChildAssociationOrdinality.SECONDARY)), resultSetMappers::mapToChildAssocMetaDatas);
        setRelatedData(nodesMap, AlfrescoNode::setAspects, getAspectsQuery(subset), resultSetMappers::mapToQNames);
        setRelatedData(nodesMap, AlfrescoNode::setContentData, getContentDataQuery(subset), resultSetMappers::mapToContentData);
        setRelatedData(nodesMap, AlfrescoNode::setAccessControlList, getAccessControlEntryQuery(subset),
                resultSetMappers::mapToAccessControlEntries);
    }

    /**
     * Given a query, fetches and sets the related data on all given nodes, using the provided function.
     * Example usage:
     * <pre>
     * {@code
     *  setRelatedData(nodes, AlfrescoNode::setSecondaryParentAssociations, getParentAssociationsQuery(subset, ordinalities), resultSetMappers::mapToChildAssocMetaDatas);
     * }
     * </pre>
     *
     * @param <T>             the kind of data to set on each node
     * @param idToNodeMapping mapping from node ID to node object
     * @param setter          setter to call to set the data (on the AlfrescoNode, for example, {@link AlfrescoNode#setNodeProperties(Set)}
     * @param query           query to fetch the data (e.g. {@link #getNodePropertiesQuery(Set)})
     * @param mapper          extractor mapping the result to a Map from node ID to the node's Set of data
     */
    private <T> void setRelatedData(Map<Long, AlfrescoNode> idToNodeMapping,
                                         BiConsumer<AlfrescoNode, Set<T>> setter,
                                         QueryWithParams query,
                                         ResultSetExtractor<Map<Long, Set<T>>> mapper) {
        Map<Long, Set<T>> childEntities = jdbcTemplate.query(query.query(), query.params(), mapper);
        // A null extractor result fails here with NullPointerException; otherwise the setter is
        // called once per node id in the result and receives that node's whole set.
        Objects.requireNonNull(childEntities).forEach((id, children) -> setter.accept(idToNodeMapping.get(id), children));
    }

    /**
     * Each query method below returns the SQL and its named parameters for one lookup;
     * fetchRelatedData calls the node-id variants with one chunk of ids at a time.
     */
    protected abstract QueryWithParams getNodesQuery(NodeParams params);

    protected abstract QueryWithParams getFolderHierarchyIdsQuery(String folderId);

    protected abstract QueryWithParams getNodePropertiesQuery(Set<Long> nodeIds);

    protected abstract QueryWithParams getParentAssociationsQuery(Set<Long> nodeIds, Set<ParentChildAssociationOrdinality> ordinalities);

    protected abstract QueryWithParams getAccessControlEntryQuery(Set<Long> nodeIds);

    protected abstract QueryWithParams getContentDataQuery(Set<Long> nodeIds);

    protected abstract QueryWithParams getAspectsQuery(Set<Long> nodeIds);

    protected abstract QueryWithParams getAllTagsQuery();

    protected abstract QueryWithParams getDBIdFromNodeRefQuery(String nodeRef);

    protected abstract QueryWithParams getMinCommitTimeQuery();

    protected abstract QueryWithParams getNodeIdRangeQuery();

    protected abstract QueryWithParams getTransactionCommitTimeRangeQuery();

    /**
     * Replaces the template used by every query that runs after this call.
     */
    public void setJdbcTemplate(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

}
