/*
 * Holds the provider address, username and password of an account. Identity, hashing and ordering
 * all use a case-insensitive key derived from the address and username, and that key also serves
 * as the preference key.
 */
package com.dortedex.avhs.storage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Locale;

public class Account implements Comparable<Account> {

    private final String providerAddress;
    private final String username;
    private final String password;

    // A string that uniquely identifies this account, also used as preference key
    private final String uniqueId;

    public Account(@NonNull String providerAddress, @NonNull String username, @NonNull String password) {
        this.providerAddress = providerAddress;
        this.username = username;
        this.password = password;
        // Locale.US keeps lowercasing independent of the device locale. For example, "Host.com"
        // and "Bob" give "host.combob".
        this.uniqueId = providerAddress.toLowerCase(Locale.US) + username.toLowerCase(Locale.US);
    }

    public String getProviderAddress() {
        return providerAddress;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean hasAllData() {
        // TextUtils.isEmpty also treats null as missing, which matters for instances built from
        // stored data.
        return !TextUtils.isEmpty(providerAddress) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }


    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String toString() {
        return "Account{" +
                "providerAddress='" + providerAddress + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Account account = (Account) o;

        // The password and letter case are ignored, so "Host.com"/"Bob" equals "host.com"/"BOB".
        return uniqueId.equals(account.uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public int compareTo(@NonNull Account account) {
        // Ordering uses the same key as equals, so sorting agrees with equality.
        return uniqueId.compareTo(account.uniqueId);
    }

}
