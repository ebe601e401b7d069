/*
 * Builds the single metadata repository bean. A database-specific implementation is chosen from
 * the resolved database type, wrapped in a transaction decorator, and that result is wrapped in a
 * caching decorator, which is what callers receive. DatabaseProperties is both a bean here and the
 * source of the type and the cache settings.
 */
package org.alfresco.database.connector.config;

import org.alfresco.database.connector.AlfrescoMetadataRepository;
import org.alfresco.database.connector.MetadataRepositoryCachingDecorator;
import org.alfresco.database.connector.MetadataRepositoryTransactionDecorator;
import org.alfresco.database.connector.SqlMetadataRepository;
import org.alfresco.database.connector.oracle.OracleMetadataRepository;
import org.alfresco.database.connector.postgres.PostgresMetadataRepository;
import org.alfresco.database.connector.sqlserver.SqlServerMetadataRepository;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

public class DatabaseConfig
{
    @Bean
    public AlfrescoMetadataRepository metadataRepository(JdbcTemplate jdbcTemplate, TransactionTemplate transactionTemplate, DatabaseProperties databaseProperties)
    {
        AlfrescoMetadataRepository dbSpecificRepo = createDbSpecificRepo(jdbcTemplate, databaseProperties);
        // Order matters: the caching decorator sits outermost, and the transaction decorator sits
        // between it and the SQL implementation.
        dbSpecificRepo = new MetadataRepositoryTransactionDecorator(dbSpecificRepo, transactionTemplate);
        return new MetadataRepositoryCachingDecorator(dbSpecificRepo, databaseProperties);
    }

    @Bean
    public DatabaseProperties databaseProperties()
    {
        return new DatabaseProperties();
    }

    /**
     * Returns the database-specific AlfrescoMetadataRepository for the configured or detected database type.
     */
    public static AlfrescoMetadataRepository createDbSpecificRepo(final JdbcTemplate jdbcTemplate, final DatabaseProperties databaseProperties)
    {
        DatabaseProperties.DbType dbType = databaseProperties.getDatabaseType();
        // getDatabaseType either returns a type or throws, so the switch does not see null.
        switch (dbType)
        {
            // MySQL and MariaDB share the generic SQL implementation; the other types use
            // subclasses that override parts of its queries.
            case mysql, mariadb:
                return new SqlMetadataRepository(jdbcTemplate, databaseProperties);
            case postgresql:
                return new PostgresMetadataRepository(jdbcTemplate, databaseProperties);
            case sqlserver:
                return new SqlServerMetadataRepository(jdbcTemplate, databaseProperties);
            case oracle:
                return new OracleMetadataRepository(jdbcTemplate, databaseProperties);
            // Every current DbType constant has a case, so this is reached only if a constant is
            // added without one.
            default:
                throw new UnsupportedOperationException("Couldn't instantiate the repository for the " + dbType);
        }
    }

}
