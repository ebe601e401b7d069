package org.alfresco.database.connector;

import java.util.Map;
import java.util.Objects;

/**
 * Represents a query with parameters.
 *
 * @param query the query string.
 * @param params the parameters for the query.
 */
record QueryWithParams(String query, Map<String, Object> params)  {

    /**
     * Constructs a new QueryWithParams object.
     *
     * @param query the query string.
     */
    public QueryWithParams(String query) {
        this(query, Map.of());
    }

    /**
     * Constructs a new QueryWithParams object.
     *
     * @param query the query string.
     * @param params the parameters for the query.
     */
    public QueryWithParams(String query, Map<String, Object> params) {
        this.query = Objects.requireNonNull(query);
        // The params map is copied immutably; Map.copyOf rejects null keys or values with
        // NullPointerException.
        this.params = Map.copyOf(Objects.requireNonNull(params));
    }

}
