package org.alfresco.database.connector.oracle;

import org.alfresco.database.connector.SqlMetadataRepository;
import org.alfresco.database.connector.config.DatabaseProperties;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Implement an {@link org.alfresco.database.connector.AlfrescoMetadataRepository} that is compatible with Oracle Database.
 * Some queries cannot be shared between relational databases and have to be reimplemented for Oracle.
 */
public class OracleMetadataRepository extends SqlMetadataRepository
{
    public OracleMetadataRepository(JdbcTemplate jdbcTemplate, DatabaseProperties databaseProperties)
    {
        super(jdbcTemplate, databaseProperties);
    }

    @Override
    protected NodeQueryBuilder getNodeQueryBuilder()
    {
        // A new builder is returned on each call.
        return new OracleNodeQueryBuilder();
    }

    protected static class OracleNodeQueryBuilder extends SqlMetadataRepository.SqlNodeQueryBuilder
    {

        protected OracleNodeQueryBuilder()
        {
            // Passes true to the shared builder, the same choice as SQL Server and unlike
            // Postgres.
            super(true);
        }

        @Override
        protected String getRecursiveCteKeyword()
        {
            // Recursive queries begin with plain "with", as Oracle does not accept the "recursive"
            // keyword.
            return "with";
        }
    }
}
