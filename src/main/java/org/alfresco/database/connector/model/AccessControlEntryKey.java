/*
 * A mutable key whose equality and hash use the node id and the authority. The authority
 * comparison is null-safe, so two keys with a null authority for the same node are equal. Setting
 * a field while the key is inside a hash-based collection changes its hash.
 */
package org.alfresco.database.connector.model;

import java.util.Objects;

/**
 * The node and the authority an access control entry applies to; the authority may be null.
 */
public class AccessControlEntryKey {

    private long nodeId;
    private String authority;

    public AccessControlEntryKey() {
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AccessControlEntryKey other)) {
            return false;
        }
        return nodeId == other.nodeId && Objects.equals(authority, other.authority);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeId, authority);
    }
}
