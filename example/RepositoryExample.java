/*
 * Runs each read method of the repository once against the database named by system properties and
 * prints what comes back. main builds a Spring context from HostBeans and DatabaseConfig, then
 * gets the repository bean from it. It reads the id range, the commit-time range, the node id for
 * the given uuid, the tags and that node's parent associations. Those results then become filters
 * for the node queries in printNodes. Folder queries are skipped when the datasource URL starts
 * with jdbc:h2:, and qname and assoc turn model objects into one-line display strings.
 */
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.alfresco.database.connector.AlfrescoMetadataRepository;
import org.alfresco.database.connector.ChildAssocParams;
import org.alfresco.database.connector.NodeParams;
import org.alfresco.database.connector.ParentChildAssociationOrdinality;
import org.alfresco.database.connector.config.DatabaseConfig;
import org.alfresco.database.connector.model.AlfrescoNode;
import org.alfresco.database.connector.model.ChildAssocMetaData;
import org.alfresco.database.connector.model.NodeIdRange;
import org.alfresco.database.connector.model.QName;
import org.alfresco.database.connector.model.TransactionCommitTimeRange;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Does the host application's part: a Spring context with a DataSource, a JdbcTemplate and a
 * TransactionTemplate made from spring.datasource.url, .username and .password (system
 * properties), with DatabaseConfig registered; then prints what each call of the repository bean
 * returns.
 *
 * Arguments: [node uuid] [folder uuid], by default a document and a folder of the stubs/ sample.
 */
public class RepositoryExample {

    public static void main(String[] args) {
        // With no arguments both defaults apply; with one argument only the folder falls back, so
        // args {"n1"} gives node n1 and folder folder-projects.
        String nodeUuid = args.length > 0 ? args[0] : "doc-plan";
        String folderUuid = args.length > 1 ? args[1] : "folder-projects";

        // Leaving the try closes the context, which destroys its singletons and so releases the
        // one connection held by the DataSource bean.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // Settings that system properties don't give; see the README for their meaning.
            context.getEnvironment().getPropertySources().addLast(new MapPropertySource("example", Map.of(
                    "alfresco.reindex.pathCacheSize", "1000",
                    "alfresco.cache.timeout.seconds", "60",
                    "alfresco.reindex.whereInClauseLimit", "1000")));
            // register only records the classes; refresh creates the beans, so getBean works only
            // after refresh has run.
            context.register(HostBeans.class, DatabaseConfig.class);
            context.refresh();
            AlfrescoMetadataRepository repository = context.getBean(AlfrescoMetadataRepository.class);
            // H2 runs recursive queries only with the RECURSIVE keyword, which the SQL Server and
            // Oracle queries leave out, so the folder calls can't run on it.
            boolean folderCalls = !context.getEnvironment().getRequiredProperty("spring.datasource.url").startsWith("jdbc:h2:");

            // An empty result becomes null here, and the id-range and commit-time node queries
            // below run only when a range was found.
            NodeIdRange idRange = repository.getNodeIdRange().orElse(null);
            System.out.println("getNodeIdRange: " + idRange);
            TransactionCommitTimeRange commitTimeRange = repository.getTransactionCommitTimeRange().orElse(null);
            System.out.println("getTransactionCommitTimeRange: " + commitTimeRange);
            System.out.println("getMinCommitTimeMs: " + repository.getMinCommitTimeMs());
            // This id feeds both the association queries below and the id-set node query.
            Long nodeId = repository.getDBIdFromNodeRef(nodeUuid);
            System.out.println("getDBIdFromNodeRef(" + nodeUuid + "): " + nodeId);
            System.out.println("getAllTags:");
            repository.getAllTags().values().forEach(tag -> System.out.println("  " + tag.getTagUUID() + " " + tag.getTagName()));
            // Makes one call per ordinality, each with a one-element set, so primary and secondary
            // parents print under separate headings.
            for (ParentChildAssociationOrdinality ordinality : ParentChildAssociationOrdinality.values()) {
                System.out.println("getChildAssocMetaData(" + ordinality + ", " + nodeId + "):");
                repository.getChildAssocMetaData(new ChildAssocParams(Set.of(ordinality), nodeId, null))
                        .forEach(assoc -> System.out.println("  " + assoc(assoc)));
            }
            if (folderCalls) {
                System.out.println("getFolderHierarchyNodeIds(" + folderUuid + "): " + repository.getFolderHierarchyNodeIds(folderUuid));
            } else {
                System.out.println("getFolderHierarchyNodeIds: left out on H2");
            }

            if (idRange != null) {
                // Covers the whole range from minId to maxId, takes page 0 with 20 nodes per page,
                // and also asks for each node's primary hierarchy.
                printNodes(repository, "first page of 20 in the id range, with primary hierarchy",
                        NodeParams.empty().withIdRange(idRange.minId(), idRange.maxId()).withPaging(0, 20).withIncludePrimaryHierarchy(true));
            }
            printNodes(repository, "id set [" + nodeId + "]", NodeParams.empty().withIds(Set.of(nodeId)));
            if (commitTimeRange != null) {
                // Begin and end are both the earliest commit time, so only nodes committed at
                // exactly that time match. For example, a minimum of 1000 gives the range 1000 to
                // 1000.
                printNodes(repository, "commit time range of the first transaction", NodeParams.empty()
                        .withTimestampRange(commitTimeRange.minCommitTimeMs(), commitTimeRange.minCommitTimeMs()));
            }
            if (folderCalls) {
                printNodes(repository, "folder " + folderUuid, NodeParams.empty().withFolderId(folderUuid));
            } else {
                System.out.println("getAlfrescoNodes for a folder: left out on H2");
            }
            // Sets only the schema flag, with no id, range or folder filter.
            printNodes(repository, "schema", NodeParams.empty().withSchemaNeeded(true));
        }
    }

    /**
     * Runs one node query and prints a header with the node count. It then prints each node's own
     * columns, followed by every related set the node actually carries. Each set is checked for
     * null first, since a node with no rows for it leaves that set unset.
     */
    private static void printNodes(AlfrescoMetadataRepository repository, String title, NodeParams params) {
        List<AlfrescoNode> nodes = repository.getAlfrescoNodes(params);
        System.out.println("getAlfrescoNodes, " + title + ": " + nodes.size() + " nodes");
        for (AlfrescoNode node : nodes) {
            System.out.println("  node " + node.getId() + " " + node.getNodeRef() + " in " + node.getProtocol()
                    + ", type " + qname(node.getType()) + ", commit time " + node.getTimestamp() + ", acl " + node.getAclId());
            System.out.println("    created " + node.getCreatedAt() + " by " + node.getCreator() + ", modified "
                    + node.getModifiedAt() + " by " + node.getModifier() + ", accessed " + node.getAccessed());
            if (node.getNodeProperties() != null) {
                node.getNodeProperties().forEach(p -> System.out.println("    property " + p.getPropertyKey().getUri() + " "
                        + p.getPropertyKey().getLocalName() + " [" + p.getPropertyKey().getLocaleStr() + ", index "
                        + p.getPropertyKey().getListIndex() + "]: type " + p.getPropertyValue().getActualType()
                        + ", string " + p.getPropertyValue().getStringValue() + ", long " + p.getPropertyValue().getLongValue()));
            }
            if (node.getAspects() != null) {
                // Aspects and access control entries are sorted as strings, so the printed order
                // does not depend on how the set iterates.
                System.out.println("    aspects " + node.getAspects().stream().map(RepositoryExample::qname).sorted().toList());
            }
            if (node.getContentData() != null) {
                node.getContentData().forEach(c -> System.out.println("    content " + c.getId() + ": " + c.getContentSize()
                        + " bytes, " + c.getMimetypeStr() + ", " + c.getEncodingStr()));
            }
            if (node.getAccessControlList() != null) {
                System.out.println("    access control " + node.getAccessControlList().stream()
                        .map(e -> e.getAccessControlEntryKey().getAuthority() + (e.isAllowed() ? " allowed" : " denied"))
                        .sorted().collect(Collectors.joining(", ")));
            }
            if (node.getPrimaryParentAssociation() != null) {
                System.out.println("    primary parent " + assoc(node.getPrimaryParentAssociation()));
            }
            if (node.getSecondaryParentAssociations() != null) {
                node.getSecondaryParentAssociations().forEach(a -> System.out.println("    secondary parent " + assoc(a)));
            }
            if (node.getPrimaryHierarchy() != null) {
                System.out.println("    primary hierarchy " + node.getPrimaryHierarchy());
            }
        }
    }

    /**
     * Gives {uri}localName; for example, uri u and local name doc give {u}doc.
     */
    private static String qname(QName qname) {
        return "{" + qname.getUri() + "}" + qname.getLocalName();
    }

    /**
     * Parent 5 with uuid p, child 9, uri u and name n print as "parent 5 (p) of child 9 as {u}n".
     */
    private static String assoc(ChildAssocMetaData assoc) {
        return "parent " + assoc.getParentId() + " (" + assoc.getParentUuid() + ") of child " + assoc.getChildId()
                + " as {" + assoc.getUri() + "}" + assoc.getName();
    }

    /**
     * The beans that an application provides.
     */
    static class HostBeans {
        @Bean
        DataSource dataSource(Environment environment) {
            // suppressClose is true, so the single connection stays open when JdbcTemplate or the
            // transaction manager closes it; it is closed only when the bean is destroyed. The URL
            // is required and refresh fails without it, while username and password default to
            // empty strings.
            return new SingleConnectionDataSource(environment.getRequiredProperty("spring.datasource.url"),
                    environment.getProperty("spring.datasource.username", ""),
                    environment.getProperty("spring.datasource.password", ""), true);
        }

        @Bean
        JdbcTemplate jdbcTemplate(DataSource dataSource) {
            // Takes the DataSource as a parameter rather than calling dataSource(), because this
            // class has no @Configuration and its @Bean methods are not proxied. Spring passes the
            // same singleton to both templates.
            return new JdbcTemplate(dataSource);
        }

        @Bean
        TransactionTemplate transactionTemplate(DataSource dataSource) {
            // The transaction manager is made here rather than registered as a bean. It binds
            // connections of the same DataSource, so JdbcTemplate calls made inside the template's
            // callbacks take part in its transaction.
            return new TransactionTemplate(new DataSourceTransactionManager(dataSource));
        }
    }
}
