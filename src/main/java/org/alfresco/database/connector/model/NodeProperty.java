/*
 * Pairs a key with a value, and equality and hash depend on both. Either part may be null, since
 * the comparison is null-safe. A set of node properties therefore keeps two entries with the same
 * key when their values differ.
 */
package org.alfresco.database.connector.model;

import java.util.Objects;

/**
 * One property value of a node.
 */
public class NodeProperty {

    private PropertyKey propertyKey;
    private PropertyValue propertyValue;

    public NodeProperty() {
    }

    public PropertyKey getPropertyKey() {
        return propertyKey;
    }

    public void setPropertyKey(PropertyKey propertyKey) {
        this.propertyKey = propertyKey;
    }

    public PropertyValue getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(PropertyValue propertyValue) {
        this.propertyValue = propertyValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NodeProperty other)) {
            return false;
        }
        return Objects.equals(propertyKey, other.propertyKey) && Objects.equals(propertyValue, other.propertyValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(propertyKey, propertyValue);
    }
}
