/*
 * A mutable association row whose equality, hash and toString use all five fields. In a hash set,
 * rows are merged only when the parent, child, uri, name and parent uuid all match. The same
 * parent and child linked under two names therefore stay as two entries.
 */
package org.alfresco.database.connector.model;

import java.util.Objects;

/**
 * An association from a parent node to a child node.
 */
public class ChildAssocMetaData {

    private long childId;
    private long parentId;
    private String uri;
    private String name;
    private String parentUuid;

    public ChildAssocMetaData() {
    }

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentUuid() {
        return parentUuid;
    }

    public void setParentUuid(String parentUuid) {
        this.parentUuid = parentUuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChildAssocMetaData other)) {
            return false;
        }
        // For example, child 9 under parent 5 with name a is not equal to the same pair with name
        // b.
        return childId == other.childId && parentId == other.parentId && Objects.equals(uri, other.uri)
                && Objects.equals(name, other.name) && Objects.equals(parentUuid, other.parentUuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(childId, parentId, uri, name, parentUuid);
    }

    @Override
    public String toString() {
        return "ChildAssocMetaData{childId=" + childId + ", parentId=" + parentId + ", uri=" + uri
                + ", name=" + name + ", parentUuid=" + parentUuid + "}";
    }
}
