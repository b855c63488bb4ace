/*
 * Stand-in for the push delivery of the messaging service (no push service can be had here): it
 * builds the intent with which Android starts the app's messaging service for a data message,
 * addressed to the service that the manifest registers for com.google.firebase.MESSAGING_EVENT.
 */
package standin.push

import android.content.ComponentName
import android.content.Context
import android.content.Intent

object PushDelivery {
    private const val MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
    private const val RECEIVE = "com.google.android.c2dm.intent.RECEIVE"

    /** The intent that delivers a data message with [data] to the app's messaging service. */
    fun messageIntent(context: Context, data: Map<String, String>): Intent {
        val service = context.packageManager
            .queryIntentServices(Intent(MESSAGING_EVENT).setPackage(context.packageName), 0)
            .firstOrNull()?.serviceInfo ?: error("No service registered for $MESSAGING_EVENT")
        return Intent(RECEIVE)
            .setComponent(ComponentName(context.packageName, service.name))
            .apply { data.forEach { (key, value) -> putExtra(key, value) } }
    }
}
