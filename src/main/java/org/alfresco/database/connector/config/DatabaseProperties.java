/*
 * Holds connection and tuning settings injected from Spring properties and resolves which database
 * type is in use. An explicitly set type always wins; otherwise the type is found by matching the
 * JDBC URL against each type's prefix. The detected result is recomputed on each call rather than
 * stored.
 */
package org.alfresco.database.connector.config;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;

public class DatabaseProperties
{
    @Value("${alfresco.reindex.pathCacheSize}")
    private int cacheSize;

    /**
     * Defaults to 0 when the property is absent.
     */
    @Value("${alfresco.cache.timeout.seconds:0}")
    private int cacheTimeoutSeconds;

    // a value for which an SQL "WHERE IN" query can still run
    @Value("${alfresco.reindex.whereInClauseLimit:1000}")
    private int whereInClauseLimit = 1000;

    @Value("${spring.datasource.url}")
    private String jdbcUrl;

    /**
     * Optional override; when null, getDatabaseType falls back to detection from jdbcUrl.
     */
    @Value("${alfresco.dbType:}")
    private DbType dbType;

    public int getCacheSize()
    {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize)
    {
        this.cacheSize = cacheSize;
    }

    public int getCacheTimeoutSeconds()
    {
        return cacheTimeoutSeconds;
    }

    public void setCacheTimeoutSeconds(int cacheTimeoutSeconds)
    {
        this.cacheTimeoutSeconds = cacheTimeoutSeconds;
    }

    public String getJdbcUrl()
    {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl)
    {
        this.jdbcUrl = jdbcUrl;
    }

    public int getWhereInClauseLimit()
    {
        return whereInClauseLimit;
    }

    public void setWhereInClauseLimit(int whereInClauseLimit)
    {
        this.whereInClauseLimit = whereInClauseLimit;
    }

    public void setDbType(DbType dbType)
    {
        this.dbType = dbType;
    }

    /**
     * Determines the database type in use.
     * @return The detected type of database.
     * @throws IllegalStateException if multiple DB types match the JDBC URL
     * @throws UnsupportedOperationException if no DB type matches the JDBC URL
     */
    public DbType getDatabaseType()
    {
        return Optional.ofNullable(dbType).orElseGet(this::autodetectDbType);
    }

    private DbType autodetectDbType()
    {
        String urlToCheck = Optional.ofNullable(jdbcUrl)
                .map(String::trim)
                .map(String::toLowerCase)
                .orElse("");
        // Collects every matching type so that ambiguity can be reported instead of silently
        // taking the first hit.
        List<DbType> matching = Stream.of(DbType.values())
                .filter(t -> urlToCheck.startsWith(t.getDefaultJdbcPrefix()))
                .collect(Collectors.toUnmodifiableList());
        if (matching.size() == 1)
        {
            return matching.get(0);
        }
        else if (matching.size() > 1)
        {
            // With the current prefixes no URL can start with two of them, so this branch is
            // reached only if prefixes come to overlap.
            throw new IllegalStateException("More than one database type have been detected.");
        }
        else
        {
            throw new UnsupportedOperationException("Couldn't autodetect the database type. Try changing the jdbc url or override the type to disable auto-detection.");
        }
    }

    enum DbType
    {
        postgresql("jdbc:postgresql:"),
        mysql("jdbc:mysql:"),
        mariadb("jdbc:mariadb:"),
        sqlserver("jdbc:sqlserver:"),
        oracle("jdbc:oracle:");

        private final String defaultJdbcPrefix;

        private DbType(String defaultJdbcPrefix)
        {
            this.defaultJdbcPrefix = defaultJdbcPrefix;
        }

        public String getDefaultJdbcPrefix()
        {
            return defaultJdbcPrefix;
        }
    }
}
