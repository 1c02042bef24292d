/*
 * An immutable event message made of a property flag and three item lists labelled source, key and
 * data. The constructor copies each list and wraps the copy as read-only. Changes the caller later
 * makes to its own lists therefore do not reach the message, and the getters return views that
 * reject modification. Equality and hashing compare the flag and all three lists element by
 * element through the items' own equals and hashCode.
 */
package com.dortedex.lib.vapix3.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VapixMessage {

    private final boolean isProperty;
    private final List<VapixSimpleItem> source;
    private final List<VapixSimpleItem> key;
    private final List<VapixSimpleItem> data;

    public VapixMessage(boolean isProperty, List<VapixSimpleItem> source, List<VapixSimpleItem> key, List<VapixSimpleItem> data) {
        this.isProperty = isProperty;
        // Copying into a new ArrayList throws NullPointerException for a null list, so every list
        // argument must be non-null, though an empty one is fine.
        this.source = Collections.unmodifiableList(new ArrayList<>(source));
        this.key = Collections.unmodifiableList(new ArrayList<>(key));
        this.data = Collections.unmodifiableList(new ArrayList<>(data));
    }

    public boolean isProperty() {
        return isProperty;
    }

    public List<VapixSimpleItem> getSource() {
        return source;
    }

    public List<VapixSimpleItem> getKey() {
        return key;
    }

    public List<VapixSimpleItem> getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VapixMessage that = (VapixMessage) o;

        if (isProperty != that.isProperty) return false;
        if (source != null ? !source.equals(that.source) : that.source != null) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        return !(data != null ? !data.equals(that.data) : that.data != null);

    }

    @Override
    public int hashCode() {
        // The flag seeds the hash as 1 or 0 before the three list hashes are folded in with the
        // multiply-by-31 step.
        int result = (isProperty ? 1 : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "VapixMessage{" +
                "isProperty=" + isProperty +
                ", source=" + source +
                ", key=" + key +
                ", data=" + data +
                '}';
    }
}
