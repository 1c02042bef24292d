package com.dortedex.lib.vapix3.pwdgrp;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A user in VAPIX, consisting of a name and password.
 */
public class VapixUser {
    // Valid format for user name: 1-14 alphanumeric characters
    // Valid format for password: 1-64 printable ASCII characters
    private static final Pattern PATTERN_VALID_ACCOUNT_NAME =
            Pattern.compile("^[a-zA-Z0-9]{1,14}+$");
    private static final Pattern PATTERN_VALID_PASSWORD = Pattern.compile("^[ -~]{1,64}+$");

    private final String name;
    private final String password;
    private final String primaryGroup;
    private final Set<String> secondaryGroups;
    private final String comment;

    /**
     * @param name The name of the user.
     * @param password The password of the user
     * @param primaryGroup group the user primary belongs to
     * @param secondaryGroups set of secondary group which the user belongs to
     * @throws IllegalArgumentException Thrown if the name or password is invalid.
     */
    public VapixUser(String name, String password,
                     String primaryGroup,
                     Collection<String> secondaryGroups,
                     String comment
    ) {
        // Pattern.matcher throws NullPointerException for a null name or password.
        if (!PATTERN_VALID_ACCOUNT_NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("name " + name);
        }

        if (!PATTERN_VALID_PASSWORD.matcher(password).matches()) {
            // Unlike the name check, the message does not include the rejected value.
            throw new IllegalArgumentException("password");
        }

        this.name = name;
        this.password = password;

        this.primaryGroup = primaryGroup;
        // Copies the given collection and maps null to an empty set, so secondaryGroups is never
        // null and never shares state with the argument.
        if (secondaryGroups != null) {
            this.secondaryGroups = Collections.unmodifiableSet(new HashSet<>(secondaryGroups));
        } else {
            this.secondaryGroups = Collections.unmodifiableSet(new HashSet<String>());
        }

        this.comment = comment;
    }

    /**
     * @return Returns the name of the user.
     */
    public String getName() {
        return name;
    }

    /**
     * @return Returns the password of the user.
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return the primary group which this using belongs to
     */
    public String getPrimaryGroup() {
        return primaryGroup;
    }

    /**
     * @return the secondary groups which this using belongs to
     */
    public Set<String> getSecondaryGroups() {
        return secondaryGroups;
    }

    /**
     * @return information about this user
     */
    public String getComment() {
        return comment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass comparison means an instance never equals an instance of a subclass.
        if (o == null || getClass() != o.getClass()) return false;

        VapixUser vapixUser = (VapixUser) o;

        if (!name.equals(vapixUser.name)) return false;
        if (!password.equals(vapixUser.password)) return false;

        // Checked in both directions so that null on either side is handled.
        if ((primaryGroup != null && !primaryGroup.equals(vapixUser.primaryGroup))
                || (vapixUser.primaryGroup != null
                && !vapixUser.primaryGroup.equals(primaryGroup))) {
            return false;
        }

        // Set equality ignores order and duplicates in the collection passed to the constructor.
        if ((secondaryGroups != null && !secondaryGroups.equals(vapixUser.secondaryGroups))
                || (vapixUser.secondaryGroups != null
                && !vapixUser.secondaryGroups.equals(secondaryGroups))) {
            return false;
        }

        if ((comment != null && !comment.equals(vapixUser.comment))
                || (vapixUser.comment != null
                && !vapixUser.comment.equals(comment))) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + (primaryGroup != null ? primaryGroup.hashCode() : 0);
        // No null check is needed because the constructor always assigns a set.
        result = 31 * result + secondaryGroups.hashCode();
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The password is left out of the string form.
        return "VapixUser{" +
                "name='" + name + '\'' +
                ", primaryGroup='" + primaryGroup + '\'' +
                ", secondaryGroups=" + secondaryGroups +
                ", comment='" + comment + '\'' +
                '}';
    }
}
