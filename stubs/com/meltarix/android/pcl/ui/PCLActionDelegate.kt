// Stand-in for the maker's in-app promotional-message library (not served by any registry): messages
// are kept in a small local SQLite store where they can be added, listed and closed.
package com.meltarix.android.pcl.ui

import android.content.Context
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.android.pcl.persistance.PCLProvider

class PCLActionDelegate(
    private val pclProvider: PCLProvider,
    private val actionExecutor: PCLActionExecutor?,
    private val callback: PCLActionCallback,
    private val uriBuilder: UriBuilderWrapper
) {
    fun onActionClicked(context: Context, message: PCLMessage): Boolean {
        val uri = message.actionUri ?: return false
        return actionExecutor?.execute(context, uriBuilder.parse(uri)) ?: false
    }

    fun onCloseClicked(message: PCLMessage) {
        pclProvider.closeMessage(message.id)
        callback.onPCLClosed()
    }
}
