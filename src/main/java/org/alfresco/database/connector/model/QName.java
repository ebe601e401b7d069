/*
 * A mutable qualified name whose equality and hash include the database id as well as uri and
 * localName. Two instances with the same uri and local name but different ids are therefore
 * unequal, and a set keeps both. The strings are compared null-safely.
 */
package org.alfresco.database.connector.model;

import java.util.Objects;

/**
 * A qualified name: a namespace uri and a local name, with its database id.
 */
public class QName {

    private long id;
    private String localName;
    private String uri;

    public QName() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
        if (!(o instanceof QName other)) {
            return false;
        }
        return id == other.id && Objects.equals(localName, other.localName) && Objects.equals(uri, other.uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, localName, uri);
    }
}
