package com.meltarix.portal.android.onlinestorage.account;


import androidx.annotation.Nullable;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.StorageDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * The storage accounts: those of the host's accounts that can use the online storage. The selected
 * one is the host's selected account, when it is one of them.
 */
public class OnlineStorageAccountManager {

    /** Gives the host's accounts. */
    public interface HostAccounts {
        List<HostAccount> get();
    }

    private final HostApi hostApi;
    private final HostAccounts hostAccounts;
    private final StorageDatabase database;
    private final OkHttpClient client;
    private final Map<String, OnlineStorageAccount> accounts = new HashMap<>();

    public OnlineStorageAccountManager(HostApi hostApi, HostAccounts hostAccounts,
            StorageDatabase database, OkHttpClient client) {
        this.hostApi = hostApi;
        this.hostAccounts = hostAccounts;
        this.database = database;
        this.client = client;
    }

    public synchronized List<OnlineStorageAccount> getListOfAccounts() {
        List<OnlineStorageAccount> result = new ArrayList<>();
        for (HostAccount hostAccount : hostAccounts.get()) {
            if (hostAccount.getCapabilities().contains(Capability.CLOUD)) {
                OnlineStorageAccount account = accounts.get(hostAccount.getUuid());
                if (account == null) {
                    account = new OnlineStorageAccount(hostAccount, database, client);
                    accounts.put(hostAccount.getUuid(), account);
                }
                result.add(account);
            }
        }
        return result;
    }

    @Nullable
    public OnlineStorageAccount getSelectedAccount() {
        HostAccount selected = hostApi.getCurrentSelectedAccount();
        if (selected != null) {
            for (OnlineStorageAccount account : getListOfAccounts()) {
                if (account.getAccountId().toString().equals(selected.getUuid())) {
                    return account;
                }
            }
        }
        return null;
    }

    /** The account that the device's photos and videos are backed up to: the selected one. */
    @Nullable
    public OnlineStorageAccount getAutobackupAccount() {
        return getSelectedAccount();
    }

    @Nullable
    public AccountId getSelectedAccountId() {
        OnlineStorageAccount account = getSelectedAccount();
        return account == null ? null : account.getAccountId();
    }
}
