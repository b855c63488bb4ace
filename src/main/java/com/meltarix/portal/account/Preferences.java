/*
 * Holds every account in a map kept in the order of the comma-joined uuid list stored in the
 * default SharedPreferences, and loads all of them once in the constructor. Account.save calls
 * addAccount for an unsaved account, which assigns the next numeric id and rewrites the uuid list
 * into that account's own editor. deleteAccount drops the map entry, all of the account's
 * uuid-prefixed keys and a matching default uuid in one commit. Methods that touch the map are
 * synchronized; the id and default setters write directly with apply.
 */
package com.meltarix.portal.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class Preferences {
    private static final String ACCOUNT_UUIDS = "accountUuids";
    private static final String NEXT_ACCOUNT_ID = "nextAccountId";
    private static final String DEFAULT_ACCOUNT_UUID = "defaultAccountUuid";
    private static final String LAST_USED_ACCOUNT_ID = "lastUsedAccountId";
    private static final String LAST_ENTERED_ACCOUNT_ID = "lastEnteredAccountId";

    private final SharedPreferences preferences;
    private final Map<String, Account> accounts = new LinkedHashMap<>();

    public Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // TextUtils.split returns an empty array for an empty string, so with no stored list no
        // account is loaded.
        for (String uuid : TextUtils.split(preferences.getString(ACCOUNT_UUIDS, ""), ",")) {
            Account account = new Account(uuid);
            account.load(preferences);
            accounts.put(uuid, account);
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public synchronized Account[] getAccounts() {
        return accounts.values().toArray(new Account[0]);
    }

    public synchronized Account getAccount(String uuid) {
        return accounts.get(uuid);
    }

    /**
     * A linear scan in list order; it returns null when no account has that id.
     */
    public synchronized Account getAccount(long id) {
        for (Account account : accounts.values()) {
            if (account.getId() == id) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account getDefaultAccount() {
        Account account = getAccount(preferences.getString(DEFAULT_ACCOUNT_UUID, null));
        // With no stored default, or one naming a removed account, this falls back to the first
        // account in list order; it returns null only when there are no accounts.
        return account != null || accounts.isEmpty() ? account : accounts.values().iterator().next();
    }

    public void setDefaultAccount(Account account) {
        preferences.edit().putString(DEFAULT_ACCOUNT_UUID, account.getUuid()).apply();
    }

    /**
     * This is -1 when never set, and so is getLastEnteredAccountId.
     */
    public long getLastUsedAccountId() {
        return preferences.getLong(LAST_USED_ACCOUNT_ID, -1);
    }

    public void setLastUsedAccountId(long accountId) {
        preferences.edit().putLong(LAST_USED_ACCOUNT_ID, accountId).apply();
    }

    public long getLastEnteredAccountId() {
        return preferences.getLong(LAST_ENTERED_ACCOUNT_ID, -1);
    }

    public void setLastEnteredAccountId(long accountId) {
        preferences.edit().putLong(LAST_ENTERED_ACCOUNT_ID, accountId).apply();
    }

    public synchronized void deleteAccount(Account account) {
        accounts.remove(account.getUuid());
        SharedPreferences.Editor editor = preferences.edit().putString(ACCOUNT_UUIDS, TextUtils.join(",", accounts.keySet()));
        // Removes every key starting with the uuid and a dot, which is exactly the prefix
        // Account.key gives its fields.
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(account.getUuid() + ".")) {
                editor.remove(key);
            }
        }
        if (account.getUuid().equals(preferences.getString(DEFAULT_ACCOUNT_UUID, null))) {
            editor.remove(DEFAULT_ACCOUNT_UUID);
        }
        editor.commit();
    }

    synchronized long addAccount(Account account, SharedPreferences.Editor editor) {
        // Ids start at 1 when nothing is stored, so 0 keeps meaning unsaved; the next id reaches
        // storage only when the caller's editor is applied or committed.
        long id = preferences.getLong(NEXT_ACCOUNT_ID, 1);
        accounts.put(account.getUuid(), account);
        editor.putLong(NEXT_ACCOUNT_ID, id + 1).putString(ACCOUNT_UUIDS, TextUtils.join(",", accounts.keySet()));
        return id;
    }
}
