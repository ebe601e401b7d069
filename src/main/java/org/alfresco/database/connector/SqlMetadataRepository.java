/*
 * Turns each metadata request into SQL text plus named parameters wrapped in a QueryWithParams,
 * and returns it through the overridden hooks of JdbcMetadataRepository. getNodesQuery copies
 * every optional NodeParams filter onto a fresh NodeQueryBuilder. Its build step then picks
 * between a flat node select and a recursive folder-hierarchy select; both use the same joins and
 * the same authoritative-row filter. The batch queries for aspects, properties, parent
 * associations, access control entries and content data bind a set of node ids to :nodeIds and
 * sort by node id. Subclasses change paging syntax and CTE details by overriding the protected
 * hooks and getNodeQueryBuilder.
 */
package org.alfresco.database.connector;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.alfresco.database.connector.config.DatabaseProperties;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * MetadataRepository implementation that fetches data through SQL queries.
 */
public class SqlMetadataRepository extends JdbcMetadataRepository {
    /**
     * Builder for all the node queries issued through this class; depending on paging strategy
     * (limit-based vs fetch-based) the returned SQL query strings will differ.
     */
    protected interface NodeQueryBuilder {
        /**
         * Each with* method records one optional filter and returns the same builder, so calls can
         * be chained in any order before a build method reads them.
         */
        NodeQueryBuilder withPaging(int page, int pageSize);
        NodeQueryBuilder withIdRange(long begin, long end);
        NodeQueryBuilder withIdSet(Set<Long> ids);
        NodeQueryBuilder withTimestampRange(long begin, long end);
        NodeQueryBuilder withParentFolderId(String folderId);

        /**
         * build returns the filtered node query, buildSchemaQuery ignores every filter, and
         * buildFolderHierarchyIdsQuery reads only the parent folder id.
         */
        QueryWithParams build();
        QueryWithParams buildSchemaQuery();
        QueryWithParams buildFolderHierarchyIdsQuery();
    }

    /**
     * {@link NodeQueryBuilder} for SQL databases.
     * This class can produce queries using both {@code limit/offset} and {@code offset/fetch} paging clauses.
     */
    protected static class SqlNodeQueryBuilder implements NodeQueryBuilder {
        /**
         * These names must match the :limit and :offset placeholders written by getPagingClause,
         * because the values are bound by name.
         */
        protected static final String PAGING_LIMIT_PARAM = "limit";
        protected static final String PAGING_OFFSET_PARAM = "offset";
        /**
         * Binds the folder value that the hierarchy CTE compares against alf_node.uuid in its
         * anchor row.
         */
        protected static final String FOLDER_ID_PARAM = "folderId";

        /** Name of the recursive CTE used to walk the folder primary-child-association closure. */
        protected static final String HIERARCHY_CTE = "node_hierarchy";

        /**
         * Excludes:
         * <ul>
         *   <li>archive store rows whose type is the system {@code deleted} type</li>
         *   <li>workspace store rows whose type is the system {@code deleted} type when an archive store row exists
         *       for the same {@code uuid} with a type other than {@code deleted}</li>
         * </ul>
         * Composed with the caller's existing {@code where 1=1}.
         */
        protected static final String AUTHORITATIVE_ROW_FILTER = " and not (store.protocol = 'archive'\n"
                + "          and tns.uri = 'http://www.alfresco.org/model/system/1.0' and tq.local_name = 'deleted')\n"
                + " and not (store.protocol = 'workspace'\n"
                + "          and tns.uri = 'http://www.alfresco.org/model/system/1.0' and tq.local_name = 'deleted'\n"
                + "          and exists (select 1\n"
                + "                      from alf_node a2\n"
                + "                      where a2.uuid = an.uuid\n"
                + "                        and a2.store_id = (select s2.id from alf_store s2\n"
                + "                                           where s2.protocol = 'archive' and s2.identifier = 'SpacesStore')\n"
                + "                        and a2.type_qname_id <> (select dq.id from alf_qname dq\n"
                + "                                                   inner join alf_namespace dn on dq.ns_id = dn.id\n"
                + "                                                 where dn.uri = 'http://www.alfresco.org/model/system/1.0'\n"
                + "                                                   and dq.local_name = 'deleted')))\n";

        /**
         * Joins each node to its type qname and namespace, and to its transaction, whose commit
         * time is exposed as timestamp. The store join keeps only the workspace and archive
         * SpacesStore rows. The trailing where 1=1 lets every later filter start with "and".
         */
        private static final String NODE_SELECT =
                " select\n" +
                "  an.*,\n" +
                "  tq.local_name as type_name,\n" +
                "  tns.uri as type_uri,\n" +
                "  at.commit_time_ms as timestamp,\n" +
                "  store.protocol as store_protocol\n" +
                " from\n" +
                "  alf_node an inner join\n" +
                "  alf_qname tq on an.type_qname_id=tq.id inner join\n" +
                "  alf_namespace tns on tq.ns_id=tns.id inner join\n" +
                "  alf_transaction at on an.transaction_id = at.id inner join\n" +
                "  alf_store store on (an.store_id = store.id\n" +
                "                      and store.protocol in ('workspace', 'archive')\n" +
                "                      and store.identifier = 'SpacesStore')\n" +
                " where 1=1\n";

        /**
         * Same projection as NODE_SELECT, but driven from the rows of the CTE named by the %s
         * placeholder, so only nodes reached by the folder walk appear.
         */
        private static final String FOLDER_HIERARCHY_NODE_SELECT =
                " select\n" +
                "  an.*,\n" +
                "  tq.local_name as type_name,\n" +
                "  tns.uri as type_uri,\n" +
                "  at.commit_time_ms as timestamp,\n" +
                "  store.protocol as store_protocol\n" +
                " from\n" +
                "  %s nh inner join\n" +
                "  alf_node an on an.id = nh.id inner join\n" +
                "  alf_qname tq on an.type_qname_id=tq.id inner join\n" +
                "  alf_namespace tns on tq.ns_id=tns.id inner join\n" +
                "  alf_transaction at on an.transaction_id = at.id inner join\n" +
                "  alf_store store on (an.store_id = store.id\n" +
                "                      and store.protocol in ('workspace', 'archive')\n" +
                "                      and store.identifier = 'SpacesStore')\n" +
                " where 1=1\n";

        /**
         * Decides which paging syntax getPagingClause emits; it is fixed at construction.
         */
        private final boolean fetchBasedPaging;

        /**
         * Each filter field stays null until its with* method is called, and the build methods add
         * a clause only for non-null fields. A repeated call overwrites the earlier value, and
         * nothing resets the builder.
         */
        private Map<String, Long> pageParams;
        private Map<String, Long> idParams;
        private Map<String, Long> timestampParams;
        private Set<Long> idSetParams;
        private String parentFolderId;

        /**
         * Builds a builder whose paging clause uses the limit/offset form.
         */
        public static SqlNodeQueryBuilder withLimitBasedPaging() {
            return new SqlNodeQueryBuilder(false);
        }

        /**
         * Builds a builder whose paging clause uses the OFFSET ... ROWS FETCH NEXT ... ROWS ONLY
         * form.
         */
        public static SqlNodeQueryBuilder withFetchBasedPaging() {
            return new SqlNodeQueryBuilder(true);
        }

        protected SqlNodeQueryBuilder(boolean fetchBasedPaging) {
            this.fetchBasedPaging = fetchBasedPaging;
        }

        @Override
        public NodeQueryBuilder withPaging(int page, int pageSize) {
            // Offset is page times pageSize, so pages are zero-based: page 2 with pageSize 50
            // gives offset 100 and limit 50. The product is taken in long, so it does not
            // overflow.
            this.pageParams = Map.of(
                    PAGING_LIMIT_PARAM, (long) pageSize,
                    PAGING_OFFSET_PARAM, (long) page * pageSize
            );
            return this;
        }

        @Override
        public NodeQueryBuilder withIdRange(long begin, long end) {
            // Both bounds are inclusive in the generated clause: begin 10 and end 20 select ids 10
            // through 20.
            idParams = Map.of(
                    "idFrom", begin,
                    "idTo", end
            );
            return this;
        }

        @Override
        public NodeQueryBuilder withIdSet(Set<Long> ids) {
            // The set is stored as given and later bound as one collection parameter inside "in
            // (:idSet)".
            idSetParams = ids;
            return this;
        }

        @Override
        public NodeQueryBuilder withTimestampRange(long begin, long end) {
            // Inclusive bounds on the transaction commit time in milliseconds, compared against
            // at.commit_time_ms.
            timestampParams = Map.of(
                    "tsFrom", begin,
                    "tsTo", end
            );
            return this;
        }

        @Override
        public NodeQueryBuilder withParentFolderId(String folderId) {
            parentFolderId = folderId;
            return this;
        }

        /**
         * Filters are appended in a fixed order (id range, id set, timestamp, then ordering and
         * paging), and all of them are joined by AND. For example, withIdRange(1, 100) and
         * withPaging(0, 50) give "and an.id >= :idFrom and an.id <= :idTo order by an.id limit
         * :limit offset :offset" with idFrom=1, idTo=100, limit=50, offset=0.
         */
        @Override
        public QueryWithParams build() {
            // Folder-conditioned queries recurse down the primary-child-association chain and
            // need a CTE in front.
            if (parentFolderId != null) {
                return buildFolderHierarchyQuery();
            }

            // A fresh map per call collects only the parameters whose placeholders actually appear
            // in the text.
            Map<String, Object> params = new HashMap<>();
            StringBuilder query = new StringBuilder(1024)
                    .append(NODE_SELECT)
                    .append(AUTHORITATIVE_ROW_FILTER);
            if (idParams != null) {
                query.append("and an.id >= :idFrom and an.id <= :idTo ");
                params.putAll(idParams);
            }
            if (idSetParams != null) {
                query.append("and an.id in (:idSet) ");
                params.put("idSet", idSetParams);
            }
            if (timestampParams != null) {
                query.append("and at.commit_time_ms >= :tsFrom and at.commit_time_ms <= :tsTo ");
                params.putAll(timestampParams);
            }
            // Here "order by an.id" is emitted only together with paging, so without paging the
            // row order is left to the database.
            if (pageParams != null) {
                query.append("order by an.id ").append(getPagingClause()).append(" ");
                params.putAll(pageParams);
            }
            return new QueryWithParams(query.toString(), params);
        }

        /**
         * Builds the node query restricted to the nodes of the folder hierarchy
         * anchored at the parent folder, with the same filters as {@link #build()}.
         */
        protected QueryWithParams buildFolderHierarchyQuery() {
            // The folder id is always bound, because the CTE anchor always references :folderId.
            Map<String, Object> params = new HashMap<>();
            params.put(FOLDER_ID_PARAM, parentFolderId);

            // The CTE text must come first because the select reads from it. The authoritative-row
            // filter then drops deleted-type rows among the walked nodes, just as in build.
            StringBuilder query = new StringBuilder(1024)
                    .append(buildHierarchyCte())
                    .append(FOLDER_HIERARCHY_NODE_SELECT.formatted(HIERARCHY_CTE))
                    .append(AUTHORITATIVE_ROW_FILTER);
            if (idParams != null) {
                query.append("and an.id >= :idFrom and an.id <= :idTo ");
                params.putAll(idParams);
            }
            if (idSetParams != null) {
                query.append("and an.id in (:idSet) ");
                params.put("idSet", idSetParams);
            }
            if (timestampParams != null) {
                query.append("and at.commit_time_ms >= :tsFrom and at.commit_time_ms <= :tsTo ");
                params.putAll(timestampParams);
            }
            // Unlike build, ordering by id is always applied here, with or without paging.
            query.append("order by an.id ");
            if (pageParams != null) {
                query.append(getPagingClause()).append(" ");
                params.putAll(pageParams);
            }
            // The recursion bound is appended last, after ordering and paging. By default it is
            // empty.
            query.append(getRecursionLimitClause());
            return new QueryWithParams(query.toString(), params);
        }

        @Override
        public QueryWithParams buildFolderHierarchyIdsQuery() {
            // Returns just the walked ids, including the anchor folder's own row. It has none of
            // the store joins or the authoritative-row filter that the node queries use.
            String queryText = buildHierarchyCte()
                    + "select nh.id as id from " + HIERARCHY_CTE + " nh"
                    + getRecursionLimitClause();
            // Map.of rejects null values, so parentFolderId must be set before this call.
            // getFolderHierarchyIdsQuery sets it first.
            return new QueryWithParams(queryText, Map.of(FOLDER_ID_PARAM, parentFolderId));
        }

        /**
         * Builds the recursive CTE that walks the folder primary-child-association
         * chain anchored at the caller's {@code :folderId}. Produces a single named
         * column {@code id}.
         */
        protected String buildHierarchyCte() {
            // The anchor row is every alf_node row whose uuid equals :folderId; no store condition
            // applies, so every store's row with that uuid seeds the walk. Each recursive step
            // adds the child_node_id of each association whose parent is already in the set and
            // that passes the association predicate. For example, folder F with a primary child A,
            // which has a primary child B, yields ids F, A, B.
            StringBuilder cte = new StringBuilder(512);
            cte.append(getRecursiveCteKeyword()).append(" ").append(HIERARCHY_CTE).append(" (id) as (")
                    .append(" select root.id as id")
                    .append(" from alf_node root")
                    .append(" where root.uuid = :").append(FOLDER_ID_PARAM)
                    .append(" union all")
                    .append(" select ca.child_node_id as id")
                    .append(" from alf_child_assoc ca inner join ").append(HIERARCHY_CTE)
                    .append(" nh on nh.id = ca.parent_node_id")
                    .append(" where ").append(getPrimaryAssociationPredicate("ca"))
                    .append(") ");
            return cte.toString();
        }

        /**
         * Keyword that introduces a recursive CTE.
         */
        protected String getRecursiveCteKeyword() {
            // Override point for databases that introduce a recursive CTE with a different
            // keyword.
            return "with recursive";
        }

        /**
         * Optional bound on recursion, returned verbatim and appended to the
         * hierarchy queries. Default: no bound.
         */
        protected String getRecursionLimitClause() {
            // Override point: any returned text is appended verbatim after the ordering and paging
            // of both hierarchy queries.
            return "";
        }

        /**
         * Boolean SQL predicate selecting the parent edges that should be walked
         * during the hierarchy recursion. The default ({@code is_primary = 1})
         * walks only primary associations.
         */
        protected String getPrimaryAssociationPredicate(String alias) {
            // The alias is inserted as given, so it must match the alias used in the recursive
            // member, which is "ca".
            return alias + ".is_primary = 1";
        }

        /**
         * Selects the single node reached through a descriptor-current child association whose
         * type is the system descriptor, with timestamp fixed at 0. It has no store or row filter.
         * The scalar subquery must yield at most one row, or the database raises an error. The
         * same shared instance is returned on every call.
         */
        private static final QueryWithParams SCHEMA_QUERY = new QueryWithParams(
                "select\n" +
                " an.*,\n" +
                " tq.local_name as type_name,\n" +
                " tns.uri as type_uri,\n" +
                " 0 as timestamp,\n" +
                " store.protocol as store_protocol\n" +
                "from\n" +
                " alf_node an inner join\n" +
                " alf_qname tq on an.type_qname_id=tq.id inner join\n" +
                " alf_namespace tns on tq.ns_id=tns.id inner join\n" +
                " alf_store store on an.store_id = store.id\n" +
                "where\n" +
                " an.id = (select child_node_id\n" +
                "          from alf_child_assoc, alf_node, alf_qname, alf_namespace\n" +
                "          where alf_child_assoc.qname_localname = 'descriptor-current'\n" +
                "           and alf_child_assoc.child_node_id = alf_node.id\n" +
                "           and alf_node.type_qname_id = alf_qname.id\n" +
                "           and alf_qname.ns_id = alf_namespace.id\n" +
                "           and alf_qname.local_name = 'descriptor'\n" +
                "           and alf_namespace.uri = 'http://www.alfresco.org/model/system/1.0')\n" +
                "order by an.id\n"
        );

        @Override
        public QueryWithParams buildSchemaQuery() {
            return SCHEMA_QUERY;
        }

        /**
         * For page 2 with page size 50, both forms bind limit 50 and offset 100. Only the clause
         * syntax and the order of the placeholders differ, and binding is by name.
         */
        protected String getPagingClause() {
            if (fetchBasedPaging) {
                return "OFFSET :offset ROWS FETCH NEXT :limit ROWS ONLY";
            }

            return "limit :limit offset :offset";
        }
    }

    /**
     * Passes both collaborators unchanged to JdbcMetadataRepository.
     */
    public SqlMetadataRepository(final JdbcTemplate jdbcTemplate, final DatabaseProperties databaseProperties) {
        super(jdbcTemplate, databaseProperties);
    }

    /**
     * A new builder is created per call, so filters never carry over between requests. A schema
     * request returns immediately and ignores every other parameter, while a present folder id
     * makes build switch to the hierarchy query.
     */
    @Override
    protected QueryWithParams getNodesQuery(NodeParams nodeParams) {
        NodeQueryBuilder builder = getNodeQueryBuilder();

        if (nodeParams.isSchemaNeeded()) {
            return builder.buildSchemaQuery();
        }

        nodeParams.getPaging().ifPresent(p -> builder.withPaging(p.getPage(), p.getPageSize()));
        nodeParams.getIdRange().ifPresent(r -> builder.withIdRange(r.getBegin(), r.getEnd()));
        nodeParams.getIds().ifPresent(builder::withIdSet);
        nodeParams.getTimestampRange().ifPresent(r -> builder.withTimestampRange(r.getBegin(), r.getEnd()));
        nodeParams.getFolderId().ifPresent(builder::withParentFolderId);

        return builder.build();
    }

    /**
     * Override point for dialects needing fetch-based paging or other CTE hooks. The default is
     * limit/offset paging.
     */
    protected NodeQueryBuilder getNodeQueryBuilder() {
        return SqlNodeQueryBuilder.withLimitBasedPaging();
    }

    @Override
    protected QueryWithParams getFolderHierarchyIdsQuery(String folderId) {
        return getNodeQueryBuilder()
                .withParentFolderId(folderId)
                .buildFolderHierarchyIdsQuery();
    }

    @Override
    protected QueryWithParams getAspectsQuery(Set<Long> nodeIds) {
        return new QueryWithParams(
                " select\n" +
                        "  asp.node_id as node_id,\n" +
                        "  qname.id as id,\n" +
                        "  qname.local_name as local_name,\n" +
                        "  ns.uri as uri\n" +
                        " from\n" +
                        "  alf_qname qname join\n" +
                        "  alf_node_aspects asp on asp.qname_id = qname.id join\n" +
                        "  alf_namespace ns on ns.id = qname.ns_id\n" +
                        " where\n" +
                        "  asp.node_id in (:nodeIds)\n" +
                        " order by asp.node_id\n",
                Map.of("nodeIds", nodeIds)
        );
    }

    @Override
    protected QueryWithParams getNodePropertiesQuery(Set<Long> nodeIds) {
        return new QueryWithParams(
                " select\n" +
                        "  props.node_id as node_id,\n" +
                        "  props.list_index as list_index,\n" +
                        "  qname.local_name as local_name,\n" +
                        "  props.locale_id as locale_id,\n" +
                        "  loc.locale_str as locale_str,\n" +
                        "  ns.uri as uri,\n" +
                        "  props.actual_type_n as actual_type_n,\n" +
                        "  props.boolean_value as boolean_value,\n" +
                        "  props.double_value as double_value,\n" +
                        "  props.float_value as float_value,\n" +
                        "  props.long_value as long_value,\n" +
                        "  props.persisted_type_n as persisted_type_n,\n" +
                        "  props.serializable_value as serializable_value,\n" +
                        "  props.string_value as string_value\n" +
                        " from\n" +
                        "  alf_node_properties props,\n" +
                        "  alf_qname qname,\n" +
                        "  alf_namespace ns,\n" +
                        "  alf_locale loc\n" +
                        " where\n" +
                        "  qname.ns_id = ns.id\n" +
                        "  and props.qname_id = qname.id\n" +
                        "  and loc.id = props.locale_id\n" +
                        "  and node_id in (:nodeIds)\n" +
                        " order by props.node_id\n",
                Map.of("nodeIds", nodeIds)
        );
    }

    @Override
    protected QueryWithParams getParentAssociationsQuery(Set<Long> nodeIds, Set<ParentChildAssociationOrdinality> ordinalities) {
        StringBuilder queryBuilder = new StringBuilder(
                " select\n" +
                        "  ca.child_node_id as child_id,\n" +
                        "  ns.uri as uri,\n" +
                        "  ca.qname_localname as name,\n" +
                        "  ca.parent_node_id as parent_id,\n" +
                        "  nd.uuid as parent_uuid\n" +
                        " from\n" +
                        "  alf_child_assoc ca,\n" +
                        "  alf_namespace ns,\n" +
                        "  alf_node nd\n" +
                        " where\n" +
                        "  ns.id = ca.qname_ns_id\n" +
                        "  and ca.parent_node_id = nd.id\n"
        );

        queryBuilder.append(makePrimaryAssociationClause("ca", ordinalities));

        queryBuilder.append(
                "          and ca.version = 1\n" +
                        "          and ca.child_node_id in (:nodeIds)\n" +
                        "         order by ca.child_node_id\n"
        );

        return new QueryWithParams(
                queryBuilder.toString(),
                Map.of("nodeIds", nodeIds)
        );
    }

    /**
     * {PRIMARY} gives "and ca.is_primary = 1" and {SECONDARY} gives "and ca.is_primary = 0". Any
     * other set, such as both values or an empty set, returns an empty string and so applies no
     * restriction. The clause carries its own leading "and" and no trailing newline.
     */
    protected String makePrimaryAssociationClause(String alias, Set<ParentChildAssociationOrdinality> ordinalities) {
        if (ordinalities.equals(Set.of(ParentChildAssociationOrdinality.PRIMARY))) {
            return "and %s.is_primary = 1".formatted(alias);
        } else if (ordinalities.equals(Set.of(ParentChildAssociationOrdinality.SECONDARY))) {
            return "and %s.is_primary = 0".formatted(alias);
        }
        return "";
    }

    @Override
    protected QueryWithParams getAccessControlEntryQuery(Set<Long> nodeIds) {
        return new QueryWithParams(
                " select\n" +
                        "  n.id as node_id,\n" +
                        "  e.allowed as allowed,\n" +
                        "  auth.authority as authority\n" +
                        " from\n" +
                        "  alf_acl_member m,\n" +
                        "  alf_access_control_list acl,\n" +
                        "  alf_node n,\n" +
                        "  alf_access_control_entry e,\n" +
                        "  alf_authority auth\n" +
                        " where\n" +
                        "  n.acl_id = acl.id\n" +
                        "  and m.acl_id = acl.id\n" +
                        "  and m.ace_id = e.id\n" +
                        "  and auth.id = e.authority_id\n" +
                        "  and n.id in (:nodeIds)\n" +
                        " order by n.id\n",
                Map.of("nodeIds", nodeIds)
        );
    }

    @Override
    protected QueryWithParams getContentDataQuery(Set<Long> nodeIds) {
        return new QueryWithParams(
                " select\n" +
                        "  anp.node_id as node_id,\n" +
                        "  data.id as id,\n" +
                        "  url.content_size as content_size,\n" +
                        "  enc.encoding_str as encoding_str,\n" +
                        "  mim.mimetype_str as mimetype_str\n" +
                        " from\n" +
                        "  alf_node_properties anp inner join\n" +
                        "  alf_content_data data on anp.long_value = data.id left join\n" +
                        "  alf_content_url url on url.id = data.content_url_id left join\n" +
                        "  alf_encoding enc on data.content_encoding_id = enc.id left join\n" +
                        "  alf_mimetype mim on data.content_mimetype_id = mim.id\n" +
                        " where\n" +
                        "  anp.actual_type_n = 21\n" +
                        "  and anp.node_id in (:nodeIds)\n" +
                        " order by anp.node_id\n",
                Map.of("nodeIds", nodeIds)
        );
    }

    @Override
    protected QueryWithParams getAllTagsQuery() {
        var queryBuilder = new StringBuilder(
                " select\n" +
                        "  tag.uuid as tagid,\n" +
                        "  assoc.child_node_name as tagname\n" +
                        " from\n" +
                        "  alf_node tagroot left join\n" +
                        "  alf_child_assoc assoc on (tagroot.id=assoc.parent_node_id\n"
        );

        queryBuilder.append(makePrimaryAssociationClause("assoc", Set.of(ParentChildAssociationOrdinality.PRIMARY)));

        queryBuilder.append(
                "  ) left join\n" +
                        "  alf_node tag on (assoc.child_node_id=tag.id) left join\n" +
                        "  alf_qname tagqname on (tag.type_qname_id=tagqname.id)\n" +
                        " where\n" +
                        "  tagroot.uuid = 'tag:tag-root'\n" +
                        "  and tagqname.local_name = 'category'\n"
        );

        return new QueryWithParams(queryBuilder.toString());
    }

    @Override
    protected QueryWithParams getDBIdFromNodeRefQuery(String nodeRef) {
        return new QueryWithParams(
                "select id from alf_node where uuid = :nodeRef",
                Map.of("nodeRef", nodeRef)
        );
    }

    @Override
    protected QueryWithParams getMinCommitTimeQuery() {
        return new QueryWithParams(
                " select\n" +
                        "  min(at.commit_time_ms) as min_commit_time\n" +
                        " from\n" +
                        "  alf_transaction at inner join\n" +
                        "  alf_node an on an.transaction_id = at.id inner join\n" +
                        "  alf_store store on (an.store_id = store.id\n" +
                        "                      and store.protocol = 'workspace'\n" +
                        "                      and store.identifier = 'SpacesStore')\n"
        );
    }

    @Override
    protected QueryWithParams getNodeIdRangeQuery() {
        return new QueryWithParams(
                " select\n" +
                        "  min(id) as min_id,\n" +
                        "  max(id) as max_id\n" +
                        " from\n" +
                        "  alf_node\n"
        );
    }

    @Override
    protected QueryWithParams getTransactionCommitTimeRangeQuery() {
        return new QueryWithParams(
                " select\n" +
                        "  min(commit_time_ms) as min_commit_time_ms,\n" +
                        "  max(commit_time_ms) as max_commit_time_ms\n" +
                        " from\n" +
                        "  alf_transaction\n"
        );
    }
}
