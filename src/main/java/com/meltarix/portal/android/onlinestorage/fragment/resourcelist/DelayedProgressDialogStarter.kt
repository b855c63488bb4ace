/*
 * Shows an indeterminate progress dialog only once a one-second RxJava timer has elapsed.
 * showDelayed starts that timer and, on the main thread, builds and shows the dialog if the
 * fragment manager still exists. cancel disposes any pending timers and dismisses a dialog that
 * has already appeared.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import android.content.res.Resources
import androidx.fragment.app.FragmentManager
import com.meltarix.portal.android.onlinestorage.fragment.IndeterminateProgressDialogFragment
import com.meltarix.portal.android.onlinestorage.module.R
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import timber.log.Timber

class DelayedProgressDialogStarter(val fragmentManager: FragmentManager) {

    /**
     * Holds every pending timer. cancel calls clear rather than dispose, so the container keeps
     * accepting timers from later showDelayed calls.
     */
    private var timerDisposable: CompositeDisposable = CompositeDisposable()
    private var dialog: IndeterminateProgressDialogFragment? = null

    fun showDelayed(resources: Resources) {
        timerDisposable.add(Completable.timer(TIME_DELAY_SECONDS, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The timer can fire after the host is gone, so showing is skipped on a
                    // destroyed manager.
                    if (fragmentManager.isDestroyed.not()) {
                        val title = resources.getString(R.string.cloud_async_title)
                        val message = resources.getString(R.string.cloud_txt_please_wait)
                        val dialog = IndeterminateProgressDialogFragment.newInstance(title, message)
                        // Kept so that cancel can dismiss it later.
                        this.dialog = dialog
                        dialog?.show(
                                fragmentManager,
                                IndeterminateProgressDialogFragment::class.java.canonicalName)
                    }
                }) { throwable -> Timber.e(throwable) })
    }

    fun cancel() {
        timerDisposable.clear()
        // This only matters when the timer already fired. A pending timer was just stopped by the
        // clear above.
        dialog?.dismiss()
        dialog = null
    }

    companion object {
        private const val TIME_DELAY_SECONDS = 1L
    }
}
