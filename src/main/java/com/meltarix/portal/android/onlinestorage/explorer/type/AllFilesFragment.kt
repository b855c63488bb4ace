/*
 * The explorer screen for the whole drive. It injects its dependencies and creates its
 * AllFilesViewModel before the base onCreate runs. It inflates a layout without a floating action
 * button.
 */
package com.meltarix.portal.android.onlinestorage.explorer.type

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R

class AllFilesFragment : ExplorerFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ComponentProvider.getApplicationComponent().inject(this)
        createViewModel<AllFilesViewModel>()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.cloud_no_fab_fragment, container, false)
    }
}
