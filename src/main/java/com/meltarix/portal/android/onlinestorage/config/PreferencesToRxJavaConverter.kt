/*
 * Turns stored SharedPreferences values into Flowables that emit the current value right away and
 * then each new value after it changes. The four observe methods all work the same way. Each
 * subscription builds its own change listener and registers it with the given SharedPreferences.
 * The listener is also added to the shared observers set. Cancelling the subscription undoes both
 * steps, so the set holds exactly the listeners whose subscriptions are still live.
 */
package com.meltarix.portal.android.onlinestorage.config

import android.content.SharedPreferences
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter

class PreferencesToRxJavaConverter {

    /**
     * Keeps every active listener reachable from this converter until its subscription is
     * cancelled; insertion-ordered, and a listener is only ever added once per subscription.
     */
    private val observers = linkedSetOf<SharedPreferences.OnSharedPreferenceChangeListener>()

    /**
     * With BackpressureStrategy.LATEST, a slow subscriber sees only the newest pending value, so
     * quick toggles such as true, false, true may reach it as a single true.
     */
    fun observeBoolean(sharedPreferences: SharedPreferences, key: String, defValue: Boolean): Flowable<Boolean> =
            Flowable.create({ emitter ->
                val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, updateKey ->
                    if (key == updateKey) {
                        // The listener is called for changes to any key, so the key check drops
                        // unrelated updates; the value is read again from prefs, and defValue is
                        // returned if the key was removed.
                        emitter.onNext(prefs.getBoolean(key, defValue))
                    }
                }

                // The listener is registered before the first read below, so a change made between
                // subscribing and that read is still delivered rather than lost.
                observers.add(listener)
                sharedPreferences.registerOnSharedPreferenceChangeListener(listener)

                // Runs when the subscriber disposes or cancels; unregistering stops further
                // callbacks, and removing the listener from observers releases this converter's
                // reference to it.
                emitter.setCancellable {
                    sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
                    observers.remove(listener)
                }

                // preference already stored
                emitter.onNext(sharedPreferences.getBoolean(key, defValue))
            }, BackpressureStrategy.LATEST)

    /**
     * Same registration, cancellation and initial-emit sequence as observeBoolean, reading an Int.
     */
    fun observeInt(sharedPreferences: SharedPreferences, key: String, defValue: Int): Flowable<Int> = Flowable.create({ emitter ->
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, updateKey ->
            if (key == updateKey) {
                emitter.onNext(prefs.getInt(key, defValue))
            }
        }

        observers.add(listener)
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)

        emitter.setCancellable {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
            observers.remove(listener)
        }

        // preference already stored
        emitter.onNext(sharedPreferences.getInt(key, defValue))
    }, BackpressureStrategy.LATEST)

    /**
     * Same sequence as observeBoolean, reading a Float.
     */
    fun observeFloat(sharedPreferences: SharedPreferences, key: String, defValue: Float): Flowable<Float> = Flowable.create({ emitter ->
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, updateKey ->
            if (key == updateKey){
                emitter.onNext(prefs.getFloat(key, defValue))
            }
        }

        observers.add(listener)
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)

        emitter.setCancellable {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
            observers.remove(listener)
        }

        // preference already stored
        emitter.onNext(sharedPreferences.getFloat(key, defValue))
    }, BackpressureStrategy.LATEST)

    fun observeString(sharedPreferences: SharedPreferences, key: String, defValue: String): Flowable<String> = Flowable.create({ emitter ->
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, updateKey ->
            if (key == updateKey){
                // updateKey equals key at this point, so this reads the same entry as the initial
                // emit below.
                emitter.onNext(prefs.getString(updateKey, defValue)!!)
            }
        }

        observers.add(listener)
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)

        emitter.setCancellable {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
            observers.remove(listener)
        }

        // preference already stored
        emitter.onNext(sharedPreferences.getString(key, defValue)!!)
    }, BackpressureStrategy.LATEST)
}
