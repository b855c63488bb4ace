package com.meltarix.portal.android.onlinestorage.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.file.FileSizeFormatter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AccountInfoActivity : AppCompatActivity() {
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        setContentView(text)
        val account = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccount ?: return
        loading = Single.fromCallable { account.userAccountInfoManager.getQuotaDefinition(Contract.QUOTA_TYPES.CONTENT_SIZE, true)!! }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ quota ->
                text.text = getString(R.string.cloud_dialog_account_info_storage_overall_text, FileSizeFormatter.formatSize(quota.max, true)) +
                    "\n" + getString(R.string.cloud_dialog_account_info_storage_available_text, FileSizeFormatter.formatSize(quota.remaining))
            }) { text.setText(R.string.cloud_content_load_failure) }
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }
}
