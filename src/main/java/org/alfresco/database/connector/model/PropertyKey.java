/*
 * A mutable key for one property value. The namespace uri and local name give the property's
 * qualified name. The locale is held both as an id and as a string, and listIndex tells apart the
 * elements of a multi-valued property. Equality and hash use all six fields, so the same name at
 * index 0 and index 1 gives two different keys. A locale string that differs while the locale id
 * matches also makes the keys unequal.
 */
package org.alfresco.database.connector.model;

import java.util.Objects;

/**
 * Identifies a property value: its node, its qualified name, its locale and its list index.
 */
public class PropertyKey {

    private long nodeId;
    private long localeId;
    private int listIndex;
    private String localeStr;
    private String localName;
    private String uri;

    public PropertyKey() {
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public long getLocaleId() {
        return localeId;
    }

    public void setLocaleId(long localeId) {
        this.localeId = localeId;
    }

    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public String getLocaleStr() {
        return localeStr;
    }

    public void setLocaleStr(String localeStr) {
        this.localeStr = localeStr;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PropertyKey other)) {
            return false;
        }
        return nodeId == other.nodeId && localeId == other.localeId && listIndex == other.listIndex
                && Objects.equals(localeStr, other.localeStr) && Objects.equals(localName, other.localName)
                && Objects.equals(uri, other.uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeId, localeId, listIndex, localeStr, localName, uri);
    }
}
