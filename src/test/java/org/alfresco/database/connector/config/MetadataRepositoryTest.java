/*
 * Runs each public repository call against the stub data on four databases. Two are PostgreSQL and
 * MariaDB servers at fixed local addresses. The other two are H2 in-memory databases, loaded from
 * the stubs scripts and run in Oracle and SQL Server modes. Every call builds a fresh repository
 * through DatabaseConfig.metadataRepository, while the static DATA_SOURCES map keeps one data
 * source, and so one open connection, per Database for the whole run. This lets the in-memory
 * databases keep their loaded rows from test to test. The folder hierarchy test runs only on the
 * two servers, and the caching test uses an H2 database of its own.
 */
package org.alfresco.database.connector.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.alfresco.database.connector.AlfrescoMetadataRepository;
import org.alfresco.database.connector.ChildAssocParams;
import org.alfresco.database.connector.MetadataRepositoryCachingDecorator;
import org.alfresco.database.connector.NodeParams;
import org.alfresco.database.connector.ParentChildAssociationOrdinality;
import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;
import org.alfresco.database.connector.model.ContentMetadata;
import org.alfresco.database.connector.model.NodeIdRange;
import org.alfresco.database.connector.model.TagData;
import org.alfresco.database.connector.model.TransactionCommitTimeRange;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Each public call on the stubs/ sample content, through DatabaseConfig as an application wires
 * it, on PostgreSQL and MariaDB as .ci/databases starts them and on H2 in Oracle and SQL Server modes.
 */
class MetadataRepositoryTest {

    /**
     * toString gives the bare name, so each parameterized case is labelled by its database. The
     * type is null for the two servers, which leaves DatabaseProperties to detect it from the URL.
     * As a record, Database compares by all four fields, which lets it serve as the map key.
     */
    record Database(String name, String url, String user, DatabaseProperties.DbType type) {
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The user name is also passed as the password when the data source is built.
     */
    static final Database POSTGRESQL = new Database("postgresql", "jdbc:postgresql://127.0.0.1:5432/repo", "repo", null);
    static final Database MARIADB = new Database("mariadb", "jdbc:mariadb://127.0.0.1:3306/repo", "repo", null);
    private static final Map<Database, DataSource> DATA_SOURCES = new ConcurrentHashMap<>();
    /**
     * The database id of the node with uuid doc-plan, as the getDBIdFromNodeRef test checks.
     */
    private static final long PLAN = 4;

    static Database h2(String name, String mode, DatabaseProperties.DbType type) {
        // H2 runs INIT on each new connection. The escaped semicolon keeps the two RUNSCRIPT
        // commands, schema first and then data, inside the one INIT setting. With a single kept
        // connection, the scripts run once per database.
        return new Database(name, "jdbc:h2:mem:" + name + ";MODE=" + mode
                + ";INIT=RUNSCRIPT FROM 'stubs/schema.sql'\\;RUNSCRIPT FROM 'stubs/data.sql'", "", type);
    }

    static Stream<Database> allDatabases() {
        return Stream.of(POSTGRESQL, MARIADB, h2("oracle", "Oracle", DatabaseProperties.DbType.oracle),
                h2("sqlserver", "MSSQLServer", DatabaseProperties.DbType.sqlserver));
    }

    static Stream<Database> recursiveQueryDatabases() {
        return Stream.of(POSTGRESQL, MARIADB);
    }

    static DataSource dataSource(Database db) {
        // computeIfAbsent builds at most one data source per Database. Closing is suppressed, so
        // the connection stays open between repositories, and an unnamed or unkept H2 in-memory
        // database would otherwise vanish when its last connection closed.
        return DATA_SOURCES.computeIfAbsent(db, d -> new SingleConnectionDataSource(d.url(), d.user(), d.user(), true));
    }

    static AlfrescoMetadataRepository repository(Database db, Consumer<DatabaseProperties> settings) {
        DatabaseProperties properties = new DatabaseProperties();
        properties.setJdbcUrl(db.url());
        properties.setDbType(db.type());
        // The settings consumer runs after these defaults, so a test can override any of them,
        // including the URL and type.
        properties.setCacheSize(100);
        settings.accept(properties);
        DataSource dataSource = dataSource(db);
        // This builds the repository the way the application wires it. The caching test shows the
        // result can be the caching decorator.
        return new DatabaseConfig().metadataRepository(new JdbcTemplate(dataSource),
                new TransactionTemplate(new DataSourceTransactionManager(dataSource)), properties);
    }

    static AlfrescoMetadataRepository repository(Database db) {
        return repository(db, p -> { });
    }

    /**
     * The ids are sorted, so these checks ignore the order the repository returns nodes in.
     */
    static List<Long> ids(List<AlfrescoNode> nodes) {
        return nodes.stream().map(AlfrescoNode::getId).sorted().toList();
    }

    static Map<Long, AlfrescoNode> byId(List<AlfrescoNode> nodes) {
        // Collectors.toMap throws on a duplicate key, so a node returned twice fails the test.
        return nodes.stream().collect(Collectors.toMap(AlfrescoNode::getId, Function.identity()));
    }

    static Set<String> parents(Set<ChildAssocMetaData> assocs) {
        // The format is child<parentId:parentUuid:name. For example, node 4 under folder 3 reads
        // "4<3:folder-projects:plan.txt".
        return assocs.stream().map(a -> a.getChildId() + "<" + a.getParentId() + ":" + a.getParentUuid() + ":" + a.getName())
                .collect(Collectors.toSet());
    }

    @ParameterizedTest
    @MethodSource("allDatabases")
    void getsNodesOfAnIdRangeInPagesWithTheirRelatedData(Database db) {
        AlfrescoMetadataRepository repository = repository(db);
        // withPaging takes a page index and a page size. Page 1 of size 5 starts after the first
        // five matching nodes.
        NodeParams range = NodeParams.empty().withIdRange(1, 15);

        List<AlfrescoNode> first = repository.getAlfrescoNodes(range.withPaging(0, 5));
        List<AlfrescoNode> second = repository.getAlfrescoNodes(range.withPaging(1, 5));
        List<AlfrescoNode> third = repository.getAlfrescoNodes(range.withPaging(2, 5));

        // 10 and 11 are in the system store, 12 is deleted in the archive, 13 is shadowed by 14.
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L), ids(first));
        // Pages count matching nodes, not ids. Ids 10 to 13 are excluded, so page 1 runs 6, 7, 8,
        // 9 and then jumps to 14, leaving 15 alone on page 2.
        assertEquals(List.of(6L, 7L, 8L, 9L, 14L), ids(second));
        assertEquals(List.of(15L), ids(third));
        // Page 65536 of 65536 nodes starts past 2^32 nodes, not back at the first.
        assertEquals(List.of(), ids(repository.getAlfrescoNodes(range.withPaging(1 << 16, 1 << 16))));

        AlfrescoNode plan = byId(first).get(PLAN);
        assertEquals("doc-plan", plan.getNodeRef());
        assertEquals("workspace", plan.getProtocol());
        assertEquals("content", plan.getType().getLocalName());
        assertEquals(1700000100000L, plan.getTimestamp());
        assertEquals(1L, plan.getAclId());
        assertEquals(ZonedDateTime.parse("2024-03-01T10:15:30.123Z"), plan.getCreatedAt());
        assertEquals(ZonedDateTime.parse("2024-03-02T11:00:00.000+01:00"), plan.getModifiedAt());
        assertEquals(ZonedDateTime.parse("2024-03-05T12:30:00.000Z"), plan.getAccessed());
        assertEquals("bob", plan.getModifier());
        // Each property reads "localName locale stringValue actualType longValue". The content
        // property has no string value, and its long value 1 equals the id of the content data
        // checked below.
        assertEquals(Set.of("name .default plan.txt 6 0", "title en_US The plan 6 0", "content .default null 21 1"),
                plan.getNodeProperties().stream().map(p -> p.getPropertyKey().getLocalName() + " " + p.getPropertyKey().getLocaleStr()
                        + " " + p.getPropertyValue().getStringValue() + " " + p.getPropertyValue().getActualType()
                        + " " + p.getPropertyValue().getLongValue()).collect(Collectors.toSet()));
        assertEquals(Set.of("referenceable", "titled"),
                plan.getAspects().stream().map(q -> q.getLocalName()).collect(Collectors.toSet()));
        ContentMetadata content = plan.getContentData().iterator().next();
        assertEquals(List.of(1L, 2048L, "text/plain", "UTF-8"),
                List.of(content.getId(), content.getContentSize(), content.getMimetypeStr(), content.getEncodingStr()));
        assertEquals(Set.of("GROUP_EVERYONE true", "guest false"), plan.getAccessControlList().stream()
                .map(e -> e.getAccessControlEntryKey().getAuthority() + " " + e.isAllowed()).collect(Collectors.toSet()));
        // The single primary association is wrapped in a set so it can reuse the same formatting
        // as the secondary ones.
        assertEquals(Set.of("4<3:folder-projects:plan.txt"), parents(Set.of(plan.getPrimaryParentAssociation())));
        assertEquals(Set.of("4<6:folder-shared:plan-link"), parents(plan.getSecondaryParentAssociations()));
        // Node 5 has no ACL, so its id comes back as null rather than 0.
        assertNull(byId(first).get(5L).getAclId());
        // Node 15, the only node on the third page, lives in the archive store, so the protocol is
        // read per node.
        assertEquals("archive", third.get(0).getProtocol());
    }

    @ParameterizedTest
    @MethodSource("allDatabases")
    void getsAnIdSetLargerThanTheInClauseLimitInChunks(Database db) {
        // With a limit of 2, the eight ids go out in four chunks. The properties and content of
        // node 4 must still come back whole across the chunks.
        AlfrescoMetadataRepository repository = repository(db, p -> p.setWhereInClauseLimit(2));

        List<AlfrescoNode> nodes = repository.getAlfrescoNodes(NodeParams.empty().withIds(Set.of(1L, 2L, 3L, 4L, 5L, 6L, 12L, 14L)));

        // Id 12 is requested but not returned, since deleted archive nodes are left out even when
        // asked for by id.
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L, 14L), ids(nodes));
        assertEquals(3, byId(nodes).get(PLAN).getNodeProperties().size());
        assertEquals(1, byId(nodes).get(PLAN).getContentData().size());
        assertEquals("shared", byId(nodes).get(6L).getNodeProperties().iterator().next().getPropertyValue().getStringValue());
        // An empty id set gives an empty list.
        assertEquals(List.of(), repository.getAlfrescoNodes(NodeParams.empty().withIds(Set.of())));
    }

    @ParameterizedTest
    @MethodSource("allDatabases")
    void getsNodesOfATimestampRangeTheSchemaNodeAndPrimaryHierarchies(Database db) {
        AlfrescoMetadataRepository repository = repository(db);

        // Node 4 has timestamp 1700000100000, exactly the lower bound, and is included, so that
        // bound is inclusive. Node 7 falls outside the range.
        assertEquals(List.of(3L, 4L, 5L, 6L, 8L, 9L),
                ids(repository.getAlfrescoNodes(NodeParams.empty().withTimestampRange(1700000100000L, 1700000200000L))));

        // With the schema flag, only node 10 comes back, of type descriptor, even though 1 and 2
        // are the ids in range.
        List<AlfrescoNode> schema = repository.getAlfrescoNodes(NodeParams.empty().withSchemaNeeded(true).withIdRange(1, 2));
        assertEquals(List.of(10L), ids(schema));
        assertEquals("descriptor", schema.get(0).getType().getLocalName());

        Map<Long, AlfrescoNode> nodes = byId(repository.getAlfrescoNodes(
                NodeParams.empty().withIds(Set.of(1L, 2L, PLAN)).withIncludePrimaryHierarchy(true)));
        // Parent uuids run from the nearest parent up: folder-projects (3), then folder-home (2),
        // then root-0000. Node 1 gets null, not an empty list.
        assertEquals(List.of("folder-projects", "folder-home", "root-0000"), nodes.get(PLAN).getPrimaryHierarchy());
        assertEquals(List.of("root-0000"), nodes.get(2L).getPrimaryHierarchy());
        assertNull(nodes.get(1L).getPrimaryHierarchy());
    }

    @ParameterizedTest
    @MethodSource("recursiveQueryDatabases")
    void getsTheNodesAndIdsOfAFolderHierarchy(Database db) {
        AlfrescoMetadataRepository repository = repository(db);

        // The ids are not sorted here, so this also checks that the nodes come in ascending id
        // order, starting with the folder node 2 itself.
        List<AlfrescoNode> nodes = repository.getAlfrescoNodes(NodeParams.empty().withFolderId("folder-home"));
        assertEquals(List.of(2L, 3L, 4L, 5L, 6L), nodes.stream().map(AlfrescoNode::getId).toList());
        assertEquals(3, byId(nodes).get(PLAN).getNodeProperties().size());

        assertEquals(List.of(2L, 3L, 4L, 5L, 6L), repository.getFolderHierarchyNodeIds("folder-home"));
        // The secondary child 4 of folder-shared is not below it.
        assertEquals(List.of(6L), repository.getFolderHierarchyNodeIds("folder-shared"));
        // A null folder id fails with a NullPointerException whose message shows the id as <null>.
        assertEquals("Invalid folder id <null>",
                assertThrows(NullPointerException.class, () -> repository.getFolderHierarchyNodeIds(null)).getMessage());
    }

    @ParameterizedTest
    @MethodSource("allDatabases")
    void getsPrimarySecondaryAndAllParentAssociations(Database db) {
        AlfrescoMetadataRepository repository = repository(db);
        // The ChildAssocParams arguments are the ordinalities, the child node id and a null
        // valid-from time.
        Function<Set<ParentChildAssociationOrdinality>, Set<String>> parents =
                o -> parents(repository.getChildAssocMetaData(new ChildAssocParams(o, PLAN, null)));

        assertEquals(Set.of("4<3:folder-projects:plan.txt"), parents.apply(Set.of(ParentChildAssociationOrdinality.PRIMARY)));
        assertEquals(Set.of("4<6:folder-shared:plan-link"), parents.apply(Set.of(ParentChildAssociationOrdinality.SECONDARY)));
        // Asking for every ordinality returns the union of the primary and secondary results.
        assertEquals(Set.of("4<3:folder-projects:plan.txt", "4<6:folder-shared:plan-link"),
                parents.apply(Set.of(ParentChildAssociationOrdinality.values())));
    }

    @ParameterizedTest
    @MethodSource("allDatabases")
    void getsAllTags(Database db) {
        Map<String, TagData> tags = repository(db).getAllTags();

        // Only the uuid-to-name pairs are compared. The keys of the returned map are not checked.
        assertEquals(Map.of("tag-urgent", "urgent", "tag-draft", "draft"),
                tags.values().stream().collect(Collectors.toMap(TagData::getTagUUID, TagData::getTagName)));
    }

    @ParameterizedTest
    @MethodSource("allDatabases")
    void getsTheDatabaseIdOfANodeUuid(Database db) {
        AlfrescoMetadataRepository repository = repository(db);

        assertEquals(PLAN, repository.getDBIdFromNodeRef("doc-plan"));
        // An unknown uuid gives -1 rather than an exception.
        assertEquals(-1L, repository.getDBIdFromNodeRef("no-such-node"));
    }

    @ParameterizedTest
    @MethodSource("allDatabases")
    void getsTheMinimumCommitTimeOfTheWorkspace(Database db) {
        // This is the same value as the lower end of the commit time range checked below.
        assertEquals(1700000000000L, repository(db).getMinCommitTimeMs());
    }

    @ParameterizedTest
    @MethodSource("allDatabases")
    void getsTheNodeIdRange(Database db) {
        // The range spans ids 1 to 15, so it includes the system and archive nodes that the
        // id-range queries leave out.
        assertEquals(new NodeIdRange(1, 15), repository(db).getNodeIdRange().orElseThrow());
    }

    @ParameterizedTest
    @MethodSource("allDatabases")
    void getsTheTransactionCommitTimeRange(Database db) {
        assertEquals(new TransactionCommitTimeRange(1700000000000L, 1700000300000L),
                repository(db).getTransactionCommitTimeRange().orElseThrow());
    }

    @Test
    void cachingDecoratorReusesEntriesUntilTheyAreStale() throws InterruptedException {
        // A database of its own, since the rows are changed.
        Database db = h2("cached", "Oracle", DatabaseProperties.DbType.oracle);
        // This template shares the cached data source, so its updates reach the same in-memory
        // rows the repository reads.
        JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource(db));
        MetadataRepositoryCachingDecorator repository =
                (MetadataRepositoryCachingDecorator) repository(db, p -> p.setCacheTimeoutSeconds(1));
        ChildAssocParams withTimeout = new ChildAssocParams(Set.of(ParentChildAssociationOrdinality.PRIMARY), PLAN, null);
        // The valid-from time is an hour ahead, later than any entry could have been cached. As
        // the checks after the second rename show, such a call always sees the current row.
        ChildAssocParams validFromLater = new ChildAssocParams(Set.of(ParentChildAssociationOrdinality.PRIMARY), PLAN,
                ZonedDateTime.now().plusHours(1));
        Function<ChildAssocParams, String> name = p -> repository.getChildAssocMetaData(p).iterator().next().getName();
        // This renames the primary association of node 4, the name that getChildAssocMetaData
        // returns.
        Consumer<String> rename = n -> jdbcTemplate.update(
                "update alf_child_assoc set qname_localname = ? where child_node_id = ? and is_primary = 1", n, PLAN);

        assertEquals("plan.txt", name.apply(withTimeout));
        rename.accept("first");
        // The cached entry is still under a second old, so the old name is returned.
        assertEquals("plan.txt", name.apply(withTimeout));
        // The 1100 ms sleep outlasts the one-second timeout, so the next call reloads the entry.
        Thread.sleep(1100);
        assertEquals("first", name.apply(withTimeout));

        assertEquals("first", name.apply(validFromLater));
        rename.accept("second");
        assertEquals("second", name.apply(validFromLater));

        assertEquals("urgent", repository.getAllTags().get("tag-urgent").getTagName());
        // The tag name is the child_node_name of the association of tag node 8. The tags cache
        // keeps the old name until invalidateTagsCache is called.
        jdbcTemplate.update("update alf_child_assoc set child_node_name = ? where child_node_id = ?", "very urgent", 8L);
        assertEquals("urgent", repository.getAllTags().get("tag-urgent").getTagName());
        repository.invalidateTagsCache();
        assertEquals("very urgent", repository.getAllTags().get("tag-urgent").getTagName());
    }
}
