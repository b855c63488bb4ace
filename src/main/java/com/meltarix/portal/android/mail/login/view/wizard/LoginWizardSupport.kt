/*
 * Supplies the post-login wizard's building blocks. The pager adapter turns a list of
 * LoginWizardStep objects into pages, and each shown step builds its page through
 * WizardStepFragment from two strings. LoginWizardStorage keeps show times, a show count and a
 * target group in the login_wizard preferences. FeatureWizardStep records switched-on features in
 * a separate wizard_features file under accountUuid.feature keys. mailSteps consults those keys,
 * so a feature whose step was confirmed drops out of later step lists, while SuccessWizardStep
 * records nothing and only notifies the host.
 */
package com.meltarix.portal.android.mail.login.view.wizard

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep
import com.meltarix.portal.android.lib.moduleintegrator.module.model.PermissionRequest
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.R
import com.meltarix.portal.android.mail.tracking.Tracker
import kotlin.coroutines.CoroutineContext

/** The wizard's pages, one for each step. */
class LoginWizardFragmentStateAdapter(activity: FragmentActivity, private val steps: List<LoginWizardStep>) :
    FragmentStateAdapter(activity) {
    override fun getItemCount() = steps.size

    /**
     * The pager calls this whenever it needs a page and expects a new Fragment each time; the
     * shown steps build a fresh one per call.
     */
    override fun createFragment(position: Int) = steps[position].createFragment()
}

class LoginWizardViewModelFactory(
    private val context: Context,
    private val tracker: Tracker,
    private val loginModuleAdapter: LoginModuleAdapter,
    private val loginWizardHelper: LoginWizardHelper,
    private val backgroundDispatcher: CoroutineContext,
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, and every request gets a LoginWizardViewModel built from the five
     * stored dependencies. Asking for any other class therefore fails with ClassCastException
     * where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        LoginWizardViewModel(context, tracker, loginModuleAdapter, loginWizardHelper, backgroundDispatcher) as T
}

/** When the wizard and its reminder were last shown, how often the wizard was, and the target group. */
class LoginWizardStorage(context: Context) {
    private val preferences = context.getSharedPreferences("login_wizard", Context.MODE_PRIVATE)

    /**
     * All three reads default to 0 when nothing was stored yet, that is, when the wizard or
     * reminder has never been shown.
     */
    val lastShownWizard: Long get() = preferences.getLong(LAST_SHOWN_WIZARD, 0)
    val lastShownReminder: Long get() = preferences.getLong(LAST_SHOWN_REMINDER, 0)
    val wizardShownCount: Int get() = preferences.getInt(WIZARD_SHOWN_COUNT, 0)

    /**
     * Stores the wall-clock time in milliseconds; apply writes to memory at once and to disk in
     * the background.
     */
    fun updateWizardShownTime() = preferences.edit().putLong(LAST_SHOWN_WIZARD, System.currentTimeMillis()).apply()

    /**
     * Reads the stored count and writes it back plus one, so 2 becomes 3. Because apply updates
     * memory at once, a second call right after sees the new value.
     */
    fun updateWizardShownCount() = preferences.edit().putInt(WIZARD_SHOWN_COUNT, wizardShownCount + 1).apply()

    fun updateReminderShownTime() = preferences.edit().putLong(LAST_SHOWN_REMINDER, System.currentTimeMillis()).apply()

    /**
     * Returns an empty string, never null, when no group was stored.
     */
    fun getTargetGroup(): String = preferences.getString(TARGET_GROUP, "").orEmpty()

    fun setTargetGroup(group: String) = preferences.edit().putString(TARGET_GROUP, group).apply()

    private companion object {
        const val LAST_SHOWN_WIZARD = "last_shown_wizard"
        const val LAST_SHOWN_REMINDER = "last_shown_reminder"
        const val WIZARD_SHOWN_COUNT = "wizard_shown_count"
        const val TARGET_GROUP = "target_group"
    }
}

/** A wizard page: a title and a text. */
class WizardStepFragment : Fragment() {
    /**
     * Builds the page in code: a vertical, centred column with the title above the text.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            listOf(ARG_TITLE, ARG_TEXT).forEach { key ->
                addView(TextView(context).apply {
                    // A missing argument gives null, which the TextView shows as empty text.
                    text = requireArguments().getString(key)
                    gravity = Gravity.CENTER
                    if (key == ARG_TITLE) textSize = 22f
                })
            }
        }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_TEXT = "text"

        /**
         * Passing the strings as arguments lets the fragment get them back when the system
         * recreates it.
         */
        fun newInstance(title: String, text: String) = WizardStepFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_TEXT, text)
            }
        }
    }
}

/** The last page: the account is ready. */
class SuccessWizardStep(private val context: Context, private val callback: LoginWizardHostCallback) : LoginWizardStep {
    /**
     * The success page offers an empty skip label and ignores skips. It needs no permissions and
     * stores nothing when confirmed.
     */
    override fun getSkipButtonText() = ""

    override fun getActivateButtonText(): CharSequence = context.getString(R.string.login_wizard_done)

    override fun getRequiredPermissions() = emptyList<PermissionRequest>()

    override fun getTrackingLabel() = "success"

    override fun createFragment(): Fragment =
        WizardStepFragment.newInstance(context.getString(R.string.login_wizard_success_title), context.getString(R.string.login_wizard_success_text))

    override fun onSkipButtonClicked() = Unit

    /**
     * Confirming only tells the host the step is done.
     */
    override fun onPositiveClickedAndPermissionsAreGranted() = callback.onActivated()
}

/**
 * A page that switches on one of the account's features once its permissions are granted. The
 * mail module offers the pages of the features that the account has not switched on.
 */
abstract class FeatureWizardStep(
    private val context: Context,
    private val callback: LoginWizardHostCallback,
    private val accountUuid: String,
    private val feature: String,
    @StringRes private val title: Int,
    @StringRes private val text: Int,
    private val permissions: List<String>,
) : LoginWizardStep {
    override fun getSkipButtonText(): String = context.getString(R.string.login_wizard_skip)

    override fun getActivateButtonText(): CharSequence = context.getString(R.string.login_wizard_activate)

    /**
     * Builds one PermissionRequest per permission, all sharing the same rationale and denial
     * texts; contacts, for example, gets two requests, one to read and one to write.
     */
    override fun getRequiredPermissions() = permissions.map {
        PermissionRequest(it, context.getString(R.string.login_wizard_permission_rationale), context.getString(R.string.login_wizard_permission_denied))
    }

    /**
     * The feature name is both the tracking label and the preference key suffix. mailSteps filters
     * on trackingLabel, so this must keep returning the feature name for confirmed steps to be
     * left out.
     */
    override fun getTrackingLabel() = feature

    override fun createFragment(): Fragment = WizardStepFragment.newInstance(context.getString(title), context.getString(text))

    override fun onSkipButtonClicked() = Unit

    /**
     * Marks the feature first, for example setting key abc.calendar to true for account abc, and
     * then tells the host; mailSteps leaves that step out from then on.
     */
    override fun onPositiveClickedAndPermissionsAreGranted() {
        features(context).edit().putBoolean("$accountUuid.$feature", true).apply()
        callback.onActivated()
    }

    /**
     * mailSteps builds the news, calendar and contacts steps in that order and drops those already
     * switched on; with calendar on, only news and contacts remain.
     */
    companion object {
        /**
         * This preferences file is separate from LoginWizardStorage's. It is shared by all
         * accounts, which are told apart only by the accountUuid prefix.
         */
        private fun features(context: Context) = context.getSharedPreferences("wizard_features", Context.MODE_PRIVATE)

        /**
         * Stays false until a step for this account and feature has been confirmed.
         */
        fun isActivated(context: Context, accountUuid: String, feature: String) =
            features(context).getBoolean("$accountUuid.$feature", false)

        /** The mail module's pages whose feature the account has not switched on yet. */
        fun mailSteps(context: Context, accountUuid: String, callback: LoginWizardHostCallback): List<LoginWizardStep> =
            listOf(NewsPushWizardStep(context, callback, accountUuid), CalDavWizardStep(context, callback, accountUuid), CardDavWizardStep(context, callback, accountUuid))
                .filterNot { isActivated(context, accountUuid, it.trackingLabel) }
    }
}

/** Contacts sync for the account. */
class CardDavWizardStep(context: Context, callback: LoginWizardHostCallback, accountUuid: String) : FeatureWizardStep(
    context, callback, accountUuid, "contacts", R.string.login_wizard_contacts_title, R.string.login_wizard_contacts_text,
    listOf(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS),
)

/** Calendar sync for the account. */
class CalDavWizardStep(context: Context, callback: LoginWizardHostCallback, accountUuid: String) : FeatureWizardStep(
    context, callback, accountUuid, "calendar", R.string.login_wizard_calendar_title, R.string.login_wizard_calendar_text,
    listOf(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR),
)

/** News notifications for the account. */
class NewsPushWizardStep(context: Context, callback: LoginWizardHostCallback, accountUuid: String) : FeatureWizardStep(
    context, callback, accountUuid, "newspush", R.string.login_wizard_news_title, R.string.login_wizard_news_text,
    listOf(android.Manifest.permission.POST_NOTIFICATIONS),
)
