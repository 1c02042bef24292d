/*
 * An immutable pair of a display name and a raw value, compared, hashed and printed by both
 * fields.
 */
package com.dortedex.lib.vapix3.event;

public class VapixLegalValue {

    private final String niceName;
    private final String value;

    public VapixLegalValue(String niceName, String value) {
        this.niceName = niceName;
        this.value = value;
    }

    public String getNiceName() {
        return niceName;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance never equals a plain one.
        if (o == null || getClass() != o.getClass()) return false;

        VapixLegalValue that = (VapixLegalValue) o;

        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
            return false;
        // The double negation yields true only when both values are equal or both are null.
        return !(value != null ? !value.equals(that.value) : that.value != null);

    }

    @Override
    public int hashCode() {
        int result = niceName != null ? niceName.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VapixLegalValue{" +
                "niceName='" + niceName + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
