/*
 * Builds a SharingPickerViewModel from the given context and account manager for any requested
 * class, leaving the clock at its default.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager

class SharingPickerViewModelFactory(private val context: Context, private val accountManager: OnlineStorageAccountManager) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SharingPickerViewModel(context, accountManager) as T
}
