/*
 * Serializable value naming a camera preset by name and number, with -1 used when only a name is
 * known.
 */
package com.dortedex.lib.ptz.communication;

import java.io.Serializable;

public class PtzPreset implements Serializable {
    public static final int NUMBER_UNDEFINED = -1;

    private final String name;
    private final int number;

    public PtzPreset(String name) {
        this(NUMBER_UNDEFINED, name);
    }

    public PtzPreset(int number, String name) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PtzPreset that = (PtzPreset) o;

        // Both fields count and a null name is allowed: "Door" with -1 does not equal "Door" with
        // 3, and hashCode is 31 times the name hash plus the number.
        if (number != that.number) return false;
        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + number;
        return result;
    }
}
