/*
 * Reads the first row's min_id and max_id into a NodeIdRange, returning null when there is no row
 * or either column is SQL NULL.
 */
package org.alfresco.database.connector;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.alfresco.database.connector.model.NodeIdRange;
import org.springframework.jdbc.core.ResultSetExtractor;

class NodeIdRangeMapper implements ResultSetExtractor<NodeIdRange> {
    @Override
    public NodeIdRange extractData(ResultSet rs) throws SQLException {
        if (!rs.next()) {
            return null;
        }

        Long minId = optionalLong(rs, "min_id");
        Long maxId = optionalLong(rs, "max_id");

        return (minId != null) && (maxId != null) ? new NodeIdRange(minId, maxId) : null;
    }

    private Long optionalLong(ResultSet rs, String columnLabel) throws SQLException {
        // getLong yields 0 for SQL NULL, so wasNull tells a real 0 apart from a missing value.
        long l = rs.getLong(columnLabel);
        return rs.wasNull() ? null : l;
    }
}
