/*
 * Reads only the first row of the commit time range result. It returns null when there is no row
 * or when either bound is SQL NULL, as min and max are over an empty table, and otherwise wraps
 * both values.
 */
package org.alfresco.database.connector;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.alfresco.database.connector.model.TransactionCommitTimeRange;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Maps the single row returned by the transaction commit time range query
 * to a {@link TransactionCommitTimeRange}.
 */
class TransactionCommitTimeRangeMapper implements ResultSetExtractor<TransactionCommitTimeRange> {
    @Override
    public TransactionCommitTimeRange extractData(ResultSet rs) throws SQLException {
        if (!rs.next()) {
            return null;
        }

        Long minMs = optionalLong(rs, "min_commit_time_ms");
        Long maxMs = optionalLong(rs, "max_commit_time_ms");

        if (minMs == null || maxMs == null) {
            return null;
        }

        return new TransactionCommitTimeRange(minMs, maxMs);
    }

    /**
     * getLong returns 0 for SQL NULL, so wasNull is checked to tell a real 0 apart from a missing
     * value.
     */
    private Long optionalLong(ResultSet rs, String columnLabel) throws SQLException {
        long l = rs.getLong(columnLabel);
        return rs.wasNull() ? null : l;
    }
}
