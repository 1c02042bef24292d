package com.dortedex.avhs.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.R;
import com.dortedex.lib.crypto.CryptoPrefsHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores each account as encrypted JSON under its uniqueId and mirrors all of them in a static
 * cache. Reads are served only from the cache.
 */
public class AccountsPrefsHelper extends CryptoPrefsHelper {

    private static class LazyPrefsHelperHolder {
        private static final AccountsPrefsHelper INSTANCE = new AccountsPrefsHelper(AvhsApplication.getContext());
    }

    private AccountsPrefsHelper(Context context) {
        super(context, ACCOUNTS_PREFS_NAME, context.getString(R.string.app_comic_url));
    }

    /**
     * Returns the shared instance.
     *
     * @return the unique static instance of this encrypting prefs helper.
     */
    public static AccountsPrefsHelper getInstance() {
        return LazyPrefsHelperHolder.INSTANCE;
    }

    /**
     * The cache is cleared too, so getAccounts and getAccount stop returning accounts that were
     * removed from storage.
     */
    @Override
    public synchronized void clearAsync() {
        super.clearAsync();
        CACHED_ACCOUNTS.clear();
    }

    /**
     * Adds a new or updates an existing {@link Account} into local storage.
     *
     * @param account the {@link Account} object to be added/updated stored locally.
     */
    public synchronized void addUpdateAccount(Account account) {

        // Writing under an existing uniqueId overwrites that account. apply is asynchronous, but
        // the cache reflects the change at once.
        String accountsString = GSON.toJson(account);
        SharedPreferences.Editor editor = prefs.edit();
        putEncrypted(editor, account.getUniqueId(), accountsString);
        editor.apply();

        CACHED_ACCOUNTS.put(account.getUniqueId(), account);
    }

    /**
     * Removes an existing {@link Account} from the local storage.
     *
     * @param account the {@link Account} to remove
     */
    public synchronized void removeAccount(Account account) {
        // Removes by uniqueId, so any account equal to the given one is removed. An absent key
        // changes nothing.
        prefs.edit().remove(account.getUniqueId()).apply();
        CACHED_ACCOUNTS.remove(account.getUniqueId());
    }

    /**
     * Fetches the account whose {@link Account#getUniqueId()} matches {@code accountUid}
     *
     * @param accountUid the unique identifier of the account
     * @return the {@link Account} with the unique identifier, or null if not found
     */
    @Nullable
    public synchronized Account getAccount(String accountUid) {
        return CACHED_ACCOUNTS.get(accountUid);
    }

    /**
     * Returns a {@link List} of all stored accounts as {@link Account}s.
     *
     * @return the list of stored account objects.
     */
    public synchronized List<Account> getAccounts() {
        // A copy is returned, so callers cannot alter the cache. HashMap gives no particular
        // order.
        return new ArrayList<>(CACHED_ACCOUNTS.values());
    }

    private synchronized void loadAccounts() {
        List<Account> accounts = new ArrayList<>();
        // Every key in this file is treated as an encrypted account entry.
        for (String key : prefs.getAll().keySet()) {
            accounts.add(GSON.fromJson(getEncrypted(key), Account.class));
        }

        for (Account account : accounts) {
            CACHED_ACCOUNTS.put(account.getUniqueId(), account);
        }
    }

    /**
     * These fields must stay above the static block: static initializers run in textual order, and
     * loadAccounts needs GSON and CACHED_ACCOUNTS already set.
     */
    private static final Gson GSON = new Gson();
    private static final String ACCOUNTS_PREFS_NAME = "accounts_prefs_file";
    private static final Map<String, Account> CACHED_ACCOUNTS = new HashMap<>();

    // Load all stored accounts into the cache when the class is initialized.
    static {
        // Runs once when the class is initialized. Touching the holder here creates the instance
        // as well.
        LazyPrefsHelperHolder.INSTANCE.loadAccounts();
    }
}
