/*
 * Debug drawer module with a single check box that shows and sets the news badge debug mode held
 * by AttentionMessageSharedPreferences. onCreateView runs injection, inflates the layout and links
 * the box to that setting, and onOpened refreshes the box from it on every drawer open.
 */
package com.meltarix.portal.debug

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.modules.AttentionMessageSharedPreferences
import de.web.mobile.android.mail.R
import io.palaima.debugdrawer.base.DebugModule

class BadgesModule(private val attentionMessageSharedPreferences: AttentionMessageSharedPreferences) : DebugModule {

    private lateinit var showBadgeInNewsCheckBox: CheckBox

    override fun onStart() {}

    override fun onStop() {}

    override fun onPause() {}

    override fun onResume() {}

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup): View {
        // Injection runs each time the view is created, before the layout is inflated.
        ComponentProvider.getApplicationComponent().inject(this)
        val content = inflater.inflate(R.layout.debug_module_badges, parent, false)
        showBadgeInNewsCheckBox = content.findViewById(R.id.showBadgeInNewsCheckBox)

        showBadgeInNewsCheckBox.setOnCheckedChangeListener { _, isChecked ->
            attentionMessageSharedPreferences.activateDebugNewsBadgeMode(isChecked)
        }

        return content
    }

    /**
     * A change of state here fires the listener, which writes the same value back.
     */
    override fun onOpened() {
        showBadgeInNewsCheckBox.isChecked = attentionMessageSharedPreferences.debugNewsBadgeMode
    }

    override fun onClosed() {}
}
