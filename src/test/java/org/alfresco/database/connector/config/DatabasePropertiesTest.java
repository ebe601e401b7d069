/*
 * Checks how DatabaseProperties settles on a database type: an explicitly set type comes first,
 * otherwise the JDBC URL prefix decides, and otherwise it throws. It checks that
 * DatabaseConfig.createDbSpecificRepo builds the right repository class for each type. A final
 * test refreshes a Spring context on DatabaseConfig and checks which property keys fill which
 * settings, and that the metadataRepository bean it exposes is the caching decorator.
 */
package org.alfresco.database.connector.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import javax.sql.DataSource;

import org.alfresco.database.connector.MetadataRepositoryCachingDecorator;
import org.alfresco.database.connector.SqlMetadataRepository;
import org.alfresco.database.connector.oracle.OracleMetadataRepository;
import org.alfresco.database.connector.postgres.PostgresMetadataRepository;
import org.alfresco.database.connector.sqlserver.SqlServerMetadataRepository;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.support.TransactionTemplate;

class DatabasePropertiesTest {

    /**
     * Only the URL is set, so the type is left unset and getDatabaseType has to fall back to the
     * URL.
     */
    private static DatabaseProperties withUrl(String url) {
        DatabaseProperties properties = new DatabaseProperties();
        properties.setJdbcUrl(url);
        return properties;
    }

    @Test
    void detectsTheTypeFromTheUrlPrefixIgnoringCaseAndSpaces() {
        // Every type must round-trip through its own default prefix followed by a host and
        // database part.
        for (DatabaseProperties.DbType type : DatabaseProperties.DbType.values()) {
            assertEquals(type, withUrl(type.getDefaultJdbcPrefix() + "//host/repo").getDatabaseType());
        }
        // The padding and upper case still resolve to oracle, so the URL is trimmed and matched
        // without regard to case.
        assertEquals(DatabaseProperties.DbType.oracle, withUrl("  JDBC:Oracle:thin:@host:1521/repo ").getDatabaseType());
    }

    @Test
    void anExplicitTypeWinsOverTheUrl() {
        DatabaseProperties properties = withUrl("jdbc:postgresql://host/repo");
        // The postgresql URL alone would give postgresql, so this shows the explicit setting is
        // read first.
        properties.setDbType(DatabaseProperties.DbType.oracle);

        assertEquals(DatabaseProperties.DbType.oracle, properties.getDatabaseType());
    }

    @Test
    void aUrlThatMatchesNoTypeThrows() {
        // Both an unknown prefix and a missing URL raise UnsupportedOperationException. The null
        // case does not surface as a NullPointerException.
        assertThrows(UnsupportedOperationException.class, () -> withUrl("jdbc:h2:mem:repo").getDatabaseType());
        assertThrows(UnsupportedOperationException.class, () -> withUrl(null).getDatabaseType());
    }

    @Test
    void createsTheRepositoryClassOfEachType() {
        // mysql and mariadb share the generic repository. Only the other three types have a
        // subclass of their own.
        Map<DatabaseProperties.DbType, Class<?>> expected = Map.of(
                DatabaseProperties.DbType.mysql, SqlMetadataRepository.class,
                DatabaseProperties.DbType.mariadb, SqlMetadataRepository.class,
                DatabaseProperties.DbType.postgresql, PostgresMetadataRepository.class,
                DatabaseProperties.DbType.sqlserver, SqlServerMetadataRepository.class,
                DatabaseProperties.DbType.oracle, OracleMetadataRepository.class);
        expected.forEach((type, repositoryClass) -> {
            DatabaseProperties properties = new DatabaseProperties();
            properties.setDbType(type);
            // The exact class is compared, so this factory must return the bare repository. The
            // caching decorator is added elsewhere.
            assertEquals(repositoryClass, DatabaseConfig.createDbSpecificRepo(new JdbcTemplate(), properties).getClass());
        });
    }

    @Test
    void anApplicationContextReadsThePropertiesAndHoldsTheDecoratedRepository() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // addFirst puts these values ahead of any other property source. The keys shown fill
            // jdbcUrl, dbType, cacheSize and cacheTimeoutSeconds.
            context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
                    "spring.datasource.url", "jdbc:h2:mem:context",
                    "alfresco.dbType", "sqlserver",
                    "alfresco.reindex.pathCacheSize", "10",
                    "alfresco.cache.timeout.seconds", "30")));
            // DatabaseConfig takes its JdbcTemplate and TransactionTemplate from the context, so
            // both are registered on this one data source before the configuration class.
            DataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:context");
            context.registerBean(JdbcTemplate.class, () -> new JdbcTemplate(dataSource));
            context.registerBean(TransactionTemplate.class, () -> new TransactionTemplate(new DataSourceTransactionManager(dataSource)));
            context.register(DatabaseConfig.class);
            // refresh must come after every registration, since it creates the beans from what has
            // been registered by then.
            context.refresh();

            DatabaseProperties properties = context.getBean(DatabaseProperties.class);
            assertEquals("jdbc:h2:mem:context", properties.getJdbcUrl());
            // Here the URL is an H2 URL, which alone would throw. The type therefore comes from
            // alfresco.dbType.
            assertEquals(DatabaseProperties.DbType.sqlserver, properties.getDatabaseType());
            assertEquals(10, properties.getCacheSize());
            assertEquals(30, properties.getCacheTimeoutSeconds());
            // No key sets this limit, so 1000 is its default.
            assertEquals(1000, properties.getWhereInClauseLimit());
            assertInstanceOf(MetadataRepositoryCachingDecorator.class, context.getBean("metadataRepository"));
            // The application's own template is left as it was: its writes are not made read-only.
            assertFalse(context.getBean(TransactionTemplate.class).isReadOnly());
        }
    }
}
