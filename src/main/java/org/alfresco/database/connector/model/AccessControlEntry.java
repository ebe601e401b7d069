/*
 * A mutable bean filled through setters: it starts with a null key and allowed set to false.
 * Equality and hash use both the key and the flag. A hash set therefore keeps one entry per node,
 * authority and flag, but keeps two entries that differ only in allowed. Changing a field after
 * the entry is in a set changes its hash.
 */
package org.alfresco.database.connector.model;

import java.util.Objects;

/**
 * An entry of a node's access control list: an authority, allowed or denied.
 */
public class AccessControlEntry {

    private AccessControlEntryKey accessControlEntryKey;
    private boolean allowed;

    public AccessControlEntry() {
    }

    public AccessControlEntryKey getAccessControlEntryKey() {
        return accessControlEntryKey;
    }

    public void setAccessControlEntryKey(AccessControlEntryKey accessControlEntryKey) {
        this.accessControlEntryKey = accessControlEntryKey;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AccessControlEntry other)) {
            return false;
        }
        return allowed == other.allowed && Objects.equals(accessControlEntryKey, other.accessControlEntryKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accessControlEntryKey, allowed);
    }
}
