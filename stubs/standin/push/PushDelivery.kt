/*
 * Stand-in for the push delivery of the messaging service (no push service can be had here): it
 * issues the device's push token (made once, kept on the device) and hands a data message to the
 * messaging SDK as the SDK's receiver gets it from the device's push channel. The SDK queues it and
 * starts the app's messaging service (the one the manifest registers for
 * com.google.firebase.MESSAGING_EVENT), which then handles it.
 */
package standin.push

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FcmBroadcastProcessor
import java.util.UUID

object PushDelivery {
    private const val RECEIVE = "com.google.android.c2dm.intent.RECEIVE"

    fun token(context: Context): String {
        val store = context.getSharedPreferences("standin_push", Context.MODE_PRIVATE)
        return store.getString("token", null) ?: UUID.randomUUID().toString().also { store.edit().putString("token", it).apply() }
    }

    fun deliver(context: Context, data: Map<String, String>): Task<Int> {
        val message = Intent(RECEIVE).setPackage(context.packageName).addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
        data.forEach { (key, value) -> message.putExtra(key, value) }
        return FcmBroadcastProcessor(context).process(message)
    }
}
