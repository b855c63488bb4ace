/*
 * Provides the parts of a smart category header: a view whose label can get or lose a click
 * listener, a view model that publishes whether the account's smart inbox is on and picks a
 * tracking label, that view model's factory, and a base fragment that adds an action link below
 * the label. The fragment takes the link's text from its constructor. It reads the link's
 * visibility and enabled state from overridable methods once its view is created.
 */
package com.meltarix.portal.smartinbox.ui

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import de.web.mobile.android.mail.R

/** What the screen that shows a smart header does on its taps. */
interface SmartInboxHeaderCallback {
    fun onLabelClicked(folderType: Int)
    fun onNewsletterTeaserClicked(pixelSmartCategoryName: String)
}

/** The header of a smart category: its label opens the category while the smart inbox is allowed. */
class SmartInboxHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Looked up on every access, so it works only after the child with this id has been inflated
     * into this view.
     */
    private val label: TextView get() = findViewById(R.id.smart_header_label)

    fun setOnLabelClickListener(listener: () -> Unit) = label.setOnClickListener { listener() }

    /**
     * Setting a new listener later does not enable the label again; isEnabled stays false.
     */
    fun disableLabel() {
        label.isEnabled = false
        label.setOnClickListener(null)
    }
}

class SmartInboxHeaderViewModel(private val preferences: Preferences, private val featureManager: FeatureManager) : ViewModel() {
    private val siPermissionsGiven = MutableLiveData<Boolean>()

    /** The smart-inbox permission is taken as given while the account's smart inbox is on. */
    fun checkSIPermission(accountId: Long) {
        // A missing account gives null, which the comparison with true turns into false.
        siPermissionsGiven.value = preferences.getAccount(accountId)?.isOneInboxActive == true
    }

    fun isSIPermissionsGivenLiveData(): LiveData<Boolean> = siPermissionsGiven

    /**
     * Returns the label only for folder type 10 when the account has the newsletter web view
     * feature; every other case gives an empty string.
     */
    fun getTrackingLabelForNewsletterWebview(folderType: Int, accountId: Long): String =
        if (folderType == 10 && featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.NEWSLETTER_WEB_VIEW)) "uivariant=NLWV" else ""
}

class SmartInboxHeaderViewModelFactory(private val preferences: Preferences, private val featureManager: FeatureManager) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and always builds SmartInboxHeaderViewModel, so it may only be asked for
     * that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SmartInboxHeaderViewModel(preferences, featureManager) as T
}

/** A smart header with an action link below its label (unsubscribe, or the teaser's offer). */
abstract class ActionableSmartInboxHeaderFragment(
    pixelSmartCategoryName: String,
    contentLayoutId: Int,
    @StringRes private val actionLinkText: Int,
) : SmartInboxHeaderFragment(pixelSmartCategoryName, contentLayoutId) {

    /**
     * This init runs after the superclass constructor, so its value replaces whatever that
     * constructor set.
     */
    init {
        pixelSmartDisplayTypeName = "actionlink"
    }

    /**
     * Subclasses override this and isActionLinkClickable to hide or disable the link; both are
     * read once, in onViewCreated.
     */
    open fun isActionLinkVisible() = true

    open fun isActionLinkClickable() = true

    abstract fun onActionLinkClicked()

    /**
     * The layout must contain smart_header_action. The listener is set even when the link is
     * hidden or disabled, but such a view gets no taps, so onActionLinkClicked is not reached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.smart_header_action).apply {
            setText(actionLinkText)
            isVisible = isActionLinkVisible()
            isEnabled = isActionLinkClickable()
            setOnClickListener { onActionLinkClicked() }
        }
    }
}
