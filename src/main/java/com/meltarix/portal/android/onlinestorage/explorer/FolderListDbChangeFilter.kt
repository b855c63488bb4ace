/*
 * Forwards change strings that mention "resource" only when they also contain the view model's
 * current resource id. All other strings pass through.
 */
package com.meltarix.portal.android.onlinestorage.explorer

import kotlinx.coroutines.flow.FlowCollector

internal class FolderListDbChangeFilter<T>(private val collector: FlowCollector<T>, private val viewModel: ExplorerViewModel) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if ((value as String).contains("resource")) {
            if (value.contains(viewModel.currentResourceId)) {
                collector.emit(value)
            }
        } else {
            collector.emit(value)
        }
    }
}
