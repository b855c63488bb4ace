/*
 * Turns content-provider change notifications for a URI into a Flowable of URI strings. Each
 * subscription registers its own ContentObserver. Their callbacks all run on one shared
 * HandlerThread, which a count of live subscriptions starts and quits.
 */
package com.meltarix.portal.android.onlinestorage.explorer

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import java.util.concurrent.atomic.AtomicInteger
import timber.log.Timber

class ContentObserverToRxJavaConverter(
        private val context: Context
) {
    /**
     * Live subscriptions using handlerThread. Example: two subscribers make it 2, cancelling one
     * leaves 1 and keeps the thread, and cancelling the other reaches 0 and quits it.
     */
    private val observedCounter = AtomicInteger(0)
    private interface AsyncCallback<in T> {
        fun onChange(result: T)
    }

    private var handlerThread: HandlerThread? = null

    /**
     * Start to observe a database uri.
     * @return error should be handled with RxJava.
     *  When the observer is onChange successful the uri is passed.
     */
    @Synchronized
    fun observeUri(uri: Uri): Flowable<String> {
        // This lambda runs on each subscribe, outside the method lock, so the inner synchronized
        // block pairs the counter check with thread creation against unregister.
        return Flowable.create<String>({ emitter: FlowableEmitter<String> ->
            val handler = synchronized(this@ContentObserverToRxJavaConverter) {
                if (observedCounter.getAndIncrement() < 1) {
                    handlerThread = HandlerThread("ContentObserverThread")
                    handlerThread!!.start()
                }
                Handler(handlerThread!!.looper)
            }
            val contentObserverToEmitter = object : AsyncCallback<Uri?> {
                override fun onChange(result: Uri?) {
                    Timber.d("ContentObserver onChange uri: $result")
                    // A null uri is emitted as "null". LATEST backpressure keeps only the newest
                    // pending value.
                    emitter.onNext(result.toString())
                }
            }
            val adapterContentObserver = AdapterContentObserver(handler, contentObserverToEmitter)
            // Passing true also reports changes to descendant URIs.
            context.contentResolver.registerContentObserver(uri, true, adapterContentObserver)


            Timber.d("Starting observing ContentObserver uri: $uri")

            emitter.setCancellable { unregister(adapterContentObserver) }
        }, BackpressureStrategy.LATEST)
    }


    @Synchronized
    private fun unregister(observer: AdapterContentObserver?) {
        if (observer != null) {
            context.contentResolver.unregisterContentObserver(observer)
            Timber.d("Stopped observing ContentObserver uri")

            if (observedCounter.decrementAndGet() < 1) {
                handlerThread?.quitSafely()
            }
        }
    }

    private class AdapterContentObserver(handler: Handler, val callable: AsyncCallback<Uri?>) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            callable.onChange(uri)
        }
    }


}
