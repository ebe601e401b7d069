/*
 * Adapts the generic SQL repository to PostgreSQL by writing is_primary filters as comparisons
 * with the boolean literals true and false. This applies both in the association clause and in the
 * predicate of its own node query builder.
 */
package org.alfresco.database.connector.postgres;

import java.util.Set;

import org.alfresco.database.connector.ParentChildAssociationOrdinality;
import org.alfresco.database.connector.SqlMetadataRepository;
import org.alfresco.database.connector.config.DatabaseProperties;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Implement an {@link org.alfresco.database.connector.AlfrescoMetadataRepository} that is compatible with PostgreSQL.
 * Some queries cannot be shared between relational databases and must be reimplemented for Postgres.
 */
public class PostgresMetadataRepository extends SqlMetadataRepository
{
    public PostgresMetadataRepository(final JdbcTemplate jdbcTemplate, DatabaseProperties databaseProperties)
    {
        super(jdbcTemplate, databaseProperties);
    }

    @Override
    protected String makePrimaryAssociationClause(final String alias, final Set<ParentChildAssociationOrdinality> ordinalities)
    {
        // Matching uses exact set equality. For alias "a", {PRIMARY} gives "and a.is_primary =
        // true", while {PRIMARY, SECONDARY} or an empty set falls through. ordinalities must not
        // be null.
        if (ordinalities.equals(Set.of(ParentChildAssociationOrdinality.PRIMARY)))
        {
            return "and %s.is_primary = true".formatted(alias);
        }
        if (ordinalities.equals(Set.of(ParentChildAssociationOrdinality.SECONDARY)))
        {
            return "and %s.is_primary = false".formatted(alias);
        }
        // No filter is added when both or neither ordinality is requested.
        return "";
    }

    @Override
    protected NodeQueryBuilder getNodeQueryBuilder()
    {
        // A new builder is created on each call.
        return new PostgresNodeQueryBuilder();
    }

    protected static class PostgresNodeQueryBuilder extends SqlMetadataRepository.SqlNodeQueryBuilder
    {
        protected PostgresNodeQueryBuilder()
        {
            // Passes false where the Oracle and SQL Server builders pass true.
            super(false);
        }

        @Override
        protected String getPrimaryAssociationPredicate(String alias)
        {
            // Unlike makePrimaryAssociationClause, this has no leading "and", so the caller
            // supplies the joining operator.
            return "%s.is_primary = true".formatted(alias);
        }
    }
}
