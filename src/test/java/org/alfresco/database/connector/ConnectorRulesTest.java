/*
 * Feeds literal rows, selected from an in-memory H2 database that has no tables, into
 * ResultSetMappers and checks how each malformed row is reported. It also checks that
 * PrimaryHierarchyBuilder rejects a node with two primary parents, using a stubbed lookup. It
 * checks the text of the folder queries of the SQL Server and Oracle repositories, and how
 * MetadataRepositoryUtils.split chunks an id set. Under JUnit's default lifecycle, each test gets
 * a fresh instance, and with it a fresh H2 template and mapper.
 */
package org.alfresco.database.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;

import org.alfresco.database.connector.config.DatabaseProperties;
import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;
import org.alfresco.database.connector.oracle.OracleMetadataRepository;
import org.alfresco.database.connector.sqlserver.SqlServerMetadataRepository;
import org.alfresco.database.connector.util.MetadataRepositoryUtils;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * The rules that the repository calls rest on: row mapping, the primary hierarchy, the folder
 * queries that H2 can't run, and the splitting of id sets.
 */
class ConnectorRulesTest {

    /**
     * The unnamed in-memory database belongs to its connection alone, so the data source holds one
     * connection open across calls. Each query only selects literals.
     */
    private final JdbcTemplate h2 = new JdbcTemplate(new SingleConnectionDataSource("jdbc:h2:mem:", "", "", true));
    private final ResultSetMappers mappers = new ResultSetMappers();

    @Test
    void relatedRowsOutOfNodeIdOrderThrow() {
        // The node ids arrive as 5, 7, 5. Node 5 comes back after 7, which breaks the ascending
        // order the mapper relies on to group related rows by node. The message quotes that pair.
        String rows = "select * from (values (5, 1, 'name', 'u'), (7, 1, 'name', 'u'), (5, 2, 'title', 'u'))"
                + " as t(node_id, id, local_name, uri)";

        // mapToQNames is passed as a result set extractor, so it walks the whole result itself and
        // can compare each node id with the previous one.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> h2.query(rows, mappers::mapToQNames));
        assertEquals("Node id ascending order not preserved (...,7,5,...)", e.getMessage());
    }

    @Test
    void aNullInARequiredColumnThrows() {
        // The null is cast to varchar so the column has a type. Every other column is non-null, so
        // parent_uuid is the only column that can trigger the check.
        String row = "select 4 as child_id, 'u' as uri, 'name' as name, 3 as parent_id, cast(null as varchar) as parent_uuid";

        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> h2.queryForObject(row, (rs, i) -> mappers.mapToChildAssociationMetaData(rs)));
        assertEquals("Unexpected null has been detected for the `parent_uuid` column", e.getMessage());
    }

    @Test
    void anAuditTimeThatDoesNotParseBecomesNull() {
        // 'yesterday' is not ISO-8601 text. The test shows the mapper turns it into null instead
        // of letting the parse exception escape. The null acl_id and audit_accessed must also come
        // back as null.
        String row = "select 4 as id, 5 as type_qname_id, cast(null as bigint) as acl_id, 1700000000000 as timestamp,"
                + " 'doc' as uuid, 'workspace' as store_protocol, 'alice' as audit_creator, 'bob' as audit_modifier,"
                + " 'yesterday' as audit_created, '2024-03-02T11:00:00.000+01:00' as audit_modified,"
                + " cast(null as varchar) as audit_accessed, 'content' as type_name, 'u' as type_uri";

        AlfrescoNode node = h2.queryForObject(row, (rs, i) -> mappers.mapToAlfrescoNode(rs));

        assertNull(node.getCreatedAt());
        // ZonedDateTime.equals also compares the zone, so this passes only if the +01:00 offset is
        // kept as parsed.
        assertEquals(ZonedDateTime.parse("2024-03-02T11:00:00.000+01:00"), node.getModifiedAt());
        assertNull(node.getAccessed());
        assertNull(node.getAclId());
    }

    @Test
    void twoPrimaryParentsThrow() {
        ChildAssocMetaData first = new ChildAssocMetaData();
        first.setParentId(1);
        ChildAssocMetaData second = new ChildAssocMetaData();
        second.setParentId(2);
        AlfrescoNode node = new AlfrescoNode();
        node.setId(3);

        // The stub ignores its parameters and reports parents 1 and 2 as primary for node 3. A
        // node may have at most one primary parent.
        PrimaryHierarchyBuilder builder = new PrimaryHierarchyBuilder(params -> Set.of(first, second));

        assertThrows(IllegalArgumentException.class, () -> builder.buildPrimaryHierarchy(node));
    }

    @Test
    void sqlServerAndOracleFolderQueriesStartWithPlainWith() {
        DatabaseProperties properties = new DatabaseProperties();
        // These templates have no data source. The queries are only built as text here and never
        // run.
        SqlMetadataRepository sqlServer = new SqlServerMetadataRepository(new JdbcTemplate(), properties);
        SqlMetadataRepository oracle = new OracleMetadataRepository(new JdbcTemplate(), properties);
        NodeParams folder = NodeParams.empty().withFolderId("folder-home");

        for (SqlMetadataRepository repository : List.of(sqlServer, oracle)) {
            for (String query : List.of(repository.getFolderHierarchyIdsQuery("folder-home").query(), repository.getNodesQuery(folder).query())) {
                assertTrue(query.startsWith("with node_hierarchy "), query);
                // Both queries of both repositories must open with a plain "with", not "with
                // recursive". The recursion option must close the SQL Server queries only, never
                // the Oracle ones.
                assertEquals(repository == sqlServer, query.endsWith(" option (maxrecursion 0)"), query);
            }
        }
    }

    @Test
    void splitGivesSubsetsOfAtMostTheGivenSize() {
        // Five ids in chunks of 2 give 2 + 2 + 1.
        List<Set<Integer>> subsets = MetadataRepositoryUtils.split(Set.of(1, 2, 3, 4, 5), 2);

        assertEquals(List.of(2, 2, 1), subsets.stream().map(Set::size).toList());
        // The sizes add up to 5 and the union has 5 members, so no id is lost or repeated across
        // chunks.
        assertEquals(Set.of(1, 2, 3, 4, 5), Set.copyOf(subsets.stream().flatMap(Set::stream).toList()));
        // An empty set yields no chunks at all, not one empty chunk.
        assertEquals(List.of(), MetadataRepositoryUtils.split(Set.of(), 2));
    }
}
