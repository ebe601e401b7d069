package org.alfresco.database.connector.model;

/**
 * The lowest and highest node ids.
 *
 * @param minId the lowest node id.
 * @param maxId the highest node id.
 */
public record NodeIdRange(long minId, long maxId) {
}
