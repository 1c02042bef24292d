/*
 * Describes one named item of an event message: its type, name, display name, whether it carries
 * property state, and the values it may legally take. It is immutable: the legal-value list is
 * copied at construction and exposed only as a read-only view. Equality, hashing and the string
 * form all include the nested legal values.
 */
package com.dortedex.lib.vapix3.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VapixSimpleItem {

    private final SimpleItemType type;
    private final String name;
    private final String niceName;
    private final boolean isPropertyState;
    private final List<VapixLegalValue> legalValues;

    public VapixSimpleItem(SimpleItemType type, String name, String niceName, boolean isPropertyState, List<VapixLegalValue> legalValues) {
        this.type = type;
        this.name = name;
        this.niceName = niceName;
        this.isPropertyState = isPropertyState;
        // Copies the caller's list so that later changes to it leave this item untouched; a null
        // list throws NullPointerException here.
        this.legalValues = Collections.unmodifiableList(new ArrayList<>(legalValues));
    }

    public SimpleItemType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getNiceName() {
        return niceName;
    }

    public boolean isPropertyState() {
        return isPropertyState;
    }

    public List<VapixLegalValue> getLegalValues() {
        return legalValues;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixSimpleItem that = (VapixSimpleItem) o;

        if (isPropertyState != that.isPropertyState) return false;
        // The type is compared by identity, not through equals, so two items match only if they
        // hold the very same type instance.
        if (type != that.type) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (niceName != null ? !niceName.equals(that.niceName) : that.niceName != null)
            return false;
        // List equality compares the legal values pairwise and in order, so the same values in a
        // different order make the items unequal.
        return !(legalValues != null ? !legalValues.equals(that.legalValues) : that.legalValues != null);

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (niceName != null ? niceName.hashCode() : 0);
        // The boolean adds 1 or 0 in the same position it has in equals.
        result = 31 * result + (isPropertyState ? 1 : 0);
        result = 31 * result + (legalValues != null ? legalValues.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The legal values print through the list's own string form, with each element shown by
        // its own toString.
        return "VapixSimpleItem{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", niceName='" + niceName + '\'' +
                ", isPropertyState=" + isPropertyState +
                ", legalValues=" + legalValues +
                '}';
    }
}
