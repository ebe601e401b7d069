package org.alfresco.database.connector.sqlserver;

import org.alfresco.database.connector.SqlMetadataRepository;
import org.alfresco.database.connector.config.DatabaseProperties;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Implement an {@link org.alfresco.database.connector.AlfrescoMetadataRepository} that is compatible with SQL Server.
 * Some queries cannot be shared between relational databases and have to be reimplemented for SQL Server.
 */
public class SqlServerMetadataRepository extends SqlMetadataRepository
{
    public SqlServerMetadataRepository(JdbcTemplate jdbcTemplate, DatabaseProperties databaseProperties)
    {
        super(jdbcTemplate, databaseProperties);
    }

    @Override
    protected NodeQueryBuilder getNodeQueryBuilder()
    {
        return new SqlServerNodeQueryBuilder();
    }

    protected static class SqlServerNodeQueryBuilder extends SqlMetadataRepository.SqlNodeQueryBuilder
    {
        protected SqlServerNodeQueryBuilder()
        {
            // Passes true to the shared builder, the same choice as Oracle.
            super(true);
        }

        @Override
        protected String getRecursionLimitClause()
        {
            // A value of 0 removes SQL Server's default limit of 100 recursion levels, so deep
            // node hierarchies do not fail the query; the leading space keeps it apart from the
            // preceding SQL.
            return " option (maxrecursion 0)";
        }

        @Override
        protected String getRecursiveCteKeyword()
        {
            // Recursive queries begin with plain "with", as SQL Server does not accept the
            // "recursive" keyword.
            return "with";
        }
    }
}
