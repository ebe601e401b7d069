/*
 * A mutable holder for every value column of a property row, of which only the one named by the
 * type fields matters. Fields that are never set keep their defaults: false, 0 or null. The type
 * numbers are stored as plain ints and nothing here interprets them. The byte array is kept and
 * returned as the same reference, so changes made through it show in this object and in its hash.
 */
package org.alfresco.database.connector.model;

import java.util.Arrays;
import java.util.Objects;

/**
 * The value columns of a property row; actualType and persistedType tell which of them holds the
 * value.
 */
public class PropertyValue {

    private boolean booleanValue;
    private double doubleValue;
    private float floatValue;
    private long longValue;
    private String stringValue;
    private byte[] serializableValue;
    private int actualType;
    private int persistedType;

    public PropertyValue() {
    }

    public boolean isBooleanValue() {
        return booleanValue;
    }

    public void setBooleanValue(boolean booleanValue) {
        this.booleanValue = booleanValue;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }

    public float getFloatValue() {
        return floatValue;
    }

    public void setFloatValue(float floatValue) {
        this.floatValue = floatValue;
    }

    public long getLongValue() {
        return longValue;
    }

    public void setLongValue(long longValue) {
        this.longValue = longValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public byte[] getSerializableValue() {
        return serializableValue;
    }

    public void setSerializableValue(byte[] serializableValue) {
        this.serializableValue = serializableValue;
    }

    public int getActualType() {
        return actualType;
    }

    public void setActualType(int actualType) {
        this.actualType = actualType;
    }

    public int getPersistedType() {
        return persistedType;
    }

    public void setPersistedType(int persistedType) {
        this.persistedType = persistedType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PropertyValue other)) {
            return false;
        }
        // Double.compare and Float.compare count NaN as equal to NaN and 0.0 as different from
        // -0.0, which matches the boxed hashes used in hashCode. Arrays.equals compares the bytes
        // themselves, so two separate arrays with the same content are equal.
        return booleanValue == other.booleanValue && Double.compare(doubleValue, other.doubleValue) == 0
                && Float.compare(floatValue, other.floatValue) == 0 && longValue == other.longValue
                && Objects.equals(stringValue, other.stringValue) && Arrays.equals(serializableValue, other.serializableValue)
                && actualType == other.actualType && persistedType == other.persistedType;
    }

    @Override
    public int hashCode() {
        // The array is hashed apart with Arrays.hashCode because Objects.hash would use the
        // array's identity hash. That would give equal values different hashes.
        return 31 * Objects.hash(booleanValue, doubleValue, floatValue, longValue, stringValue, actualType, persistedType)
                + Arrays.hashCode(serializableValue);
    }
}
