/*
 * Shows and edits the share link of one resource for the selected account. The resource comes from
 * the launching intent, and the activity finishes at once if that resource or a selected account
 * is missing. The existing share is loaded to fill the link, writable flag, PIN and remaining
 * days. Save creates the share from the entered values, and Remove deletes it; each finishes with
 * its own result code. Every server call goes through run, which subscribes on the IO scheduler
 * and delivers results on the main thread. run shows a generic error toast on failure and keeps
 * each subscription so onDestroy can dispose it.
 */
package com.meltarix.portal.android.onlinestorage.shares.detail

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.utils.ui.StyledToast
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ShareDetailActivity : AppCompatActivity() {

    /**
     * Holds every subscription made through run, so all of them are cancelled together in
     * onDestroy.
     */
    private val disposables = CompositeDisposable()
    private lateinit var resource: Resource

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        resource = intent.getParcelableExtra(EXTRA_RESOURCE) ?: return finish()
        val communicator = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccount?.smartDriveCommunicator
            ?: return finish()
        setContentView(R.layout.cloud_activity_share_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = resource.name
        val link = findViewById<TextView>(R.id.share_detail_link)
        val writable = findViewById<CheckBox>(R.id.share_detail_writable)
        val pin = findViewById<EditText>(R.id.share_detail_pin)
        val days = findViewById<EditText>(R.id.share_detail_days)
        // listOfNotNull turns a null share into an empty list, since a Single cannot emit null. An
        // empty list leaves every field as inflated.
        run(Single.fromCallable { listOfNotNull(communicator.getShare(resource.resourceId)) }) { links ->
            links.firstOrNull()?.let { share ->
                link.text = share.url
                writable.isChecked = share.writable
                pin.setText(share.pin)
                // Rounds the remaining time up to whole days and clamps a past expiration to 0.
                // For example, 1.5 days left gives 2, one millisecond left gives 1, and an expired
                // share gives 0. Without an expiration the days field stays empty.
                share.expirationMillis?.let { days.setText(((it - System.currentTimeMillis() + DAY - 1) / DAY).coerceAtLeast(0).toString()) }
            }
        }
        findViewById<android.view.View>(R.id.share_detail_save).setOnClickListener {
            // Days are counted from the moment Save is pressed, so 3 gives now + 3 × 86,400,000
            // ms. Empty or non-numeric text gives a null expiration.
            val expiration = days.text.toString().toLongOrNull()?.let { System.currentTimeMillis() + it * DAY }
            // An empty PIN field is sent as null.
            val newPin = pin.text.toString().takeIf { it.isNotEmpty() }
            // The value returned by createShare is ignored; only success matters for finishing
            // with RESULT_OK.
            run(Single.fromCallable { communicator.createShare(resource.resourceId, newPin, expiration, writable.isChecked) }) { finish(RESULT_OK) }
        }
        findViewById<android.view.View>(R.id.share_detail_remove).setOnClickListener {
            // toSingleDefault turns the Completable into a Single of Unit, so it fits run's
            // signature.
            run(Completable.fromAction { communicator.deleteShare(resource.resourceId) }.toSingleDefault(Unit)) { finish(RESULT_SHARE_REMOVED) }
        }
    }

    /**
     * On failure only the toast is shown, and the screen stays open so the user can retry.
     */
    private fun <T : Any> run(call: Single<T>, then: (T) -> Unit) {
        disposables.add(
            call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(then) {
                StyledToast.make(this, R.string.cloud_error_general, Toast.LENGTH_LONG).show()
            },
        )
    }

    /**
     * Sets the result before finishing, so the caller receives RESULT_OK after a save or
     * RESULT_SHARE_REMOVED after a removal.
     */
    private fun finish(result: Int) {
        setResult(result)
        finish()
    }

    /**
     * Disposing cancels any pending call, so no callback touches views or finishes the activity
     * after it is destroyed.
     */
    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * The value 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
         * a removal apart.
         */
        const val RESULT_SHARE_REMOVED = 2
        private const val EXTRA_RESOURCE = "resource"
        /**
         * One day in milliseconds: 86,400,000.
         */
        private val DAY = TimeUnit.DAYS.toMillis(1)

        /**
         * A null resource is still put as the extra, and onCreate then finishes at once.
         */
        @JvmStatic
        fun startShareDetailActivityForResult(fragment: Fragment, resource: Resource?, requestCode: Int) = fragment.startActivityForResult(
            Intent(fragment.requireContext(), ShareDetailActivity::class.java).putExtra(EXTRA_RESOURCE, resource),
            requestCode,
        )
    }
}
