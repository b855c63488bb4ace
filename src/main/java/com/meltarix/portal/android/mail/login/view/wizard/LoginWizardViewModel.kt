/*
 * Backs the login wizard screen and acts as the LoginWizardHostCallback handed to the wizard
 * steps. init loads the sorted steps for an account and records a wizard show. activateFeature
 * shows progress and runs a step's positive action. The step reports back through onActivated or
 * showError, each of which hides progress and publishes an Event on LiveData. Tracking calls run
 * on backgroundDispatcher inside viewModelScope and send "&"-joined labels. init must run before
 * any tracking call, because source and accountUuid are lateinit.
 */
package com.meltarix.portal.android.mail.login.view.wizard

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep
import com.meltarix.portal.android.mail.login.LoginModuleAdapter
import com.meltarix.portal.android.mail.login.R
import com.meltarix.portal.android.mail.login.tracking.Source
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.util.viewmodel.Event
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

class LoginWizardViewModel(
    context: Context,
    private val tracker: Tracker,
    val loginModuleAdapter: LoginModuleAdapter,
    private val loginWizardHelper: LoginWizardHelper,
    private val backgroundDispatcher: CoroutineContext
) : ViewModel(), LoginWizardHostCallback {

    /**
     * This is set only by init, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var source: Source
    lateinit var accountUuid: String
    private val resources = context.resources
    /**
     * init appends to this list with addAll, so calling init twice duplicates the steps. The
     * tracking position indexes into this list.
     */
    val loginWizardSteps = mutableListOf<LoginWizardStep>()
    @Suppress("UNUSED")
    private val isLastShownTimeStampAvailable = loginWizardHelper.lastShownTimeStampAvailable()

    val progressLiveData = MutableLiveData<Event<Boolean>>()
    val activatedLiveData = MutableLiveData<Event<Boolean>>()
    val errorMessageLiveData = MutableLiveData<Event<String>>()

    /**
     * The fields are assigned first, and each call increments the stored show count.
     */
    fun init(source: Source, accountUuid: String) {
        this.source = source
        this.accountUuid = accountUuid
        loginWizardSteps.addAll(loginWizardHelper.getSortedLoginWizardSteps(accountUuid, this))
        loginWizardHelper.updateWizardShownCount()
        loginWizardHelper.updateTargetGroup(source)
    }

    /**
     * position is zero-based but is reported one-based. For position 0 with the default
     * permission, "step=1" is kept and the empty "state=" is dropped. A position outside
     * loginWizardSteps throws inside the coroutine.
     */
    fun trackWizardPageEvent(trackerSection: TrackerSection, position: Int, permission: String = "") {
        viewModelScope.launch(backgroundDispatcher) {
            val userCount = loginModuleAdapter.getAccountId(accountUuid)
            tracker.callTracker(
                userCount = userCount,
                trackerSection = trackerSection,
                labels = combineLabels(
                    source.label,
                    "uivariant=${loginWizardSteps[position].trackingLabel}",
                    "step=${position + 1}",
                    "state=$permission",
                    "variant=${loginWizardHelper.getTargetGroupForTracking(source)}"
                )
            )
        }
    }

    // Keeps only "key=value" labels whose value is not blank
    private fun combineLabels(vararg labels: String): String = labels
        .filter {
            // A value that contains another "=" splits into three parts and is dropped, and so is
            // a plain label without "=", including source.label if it has that form.
            val isSplitLengthTwo = it.split("=")
            isSplitLengthTwo.size == 2 && isSplitLengthTwo.last().isNotBlank()
        }
        .joinToString("&")

    fun trackAddAccountSuccessEvent(trackerSection: TrackerSection) {
        viewModelScope.launch(backgroundDispatcher) {
            // For example, 3 accounts produce the label "accountadded=r3".
            val accountsSize = loginModuleAdapter.accountListSize()
            val userCount = loginModuleAdapter.getAccountId(accountUuid)
            tracker.callTracker(
                userCount = userCount,
                trackerSection = trackerSection,
                labels = combineLabels(source.label, ACCOUNT_ADDED_LABEL.format(accountsSize))
            )
        }
    }

    /**
     * This overload sends no labels, only the user count and the section.
     */
    fun trackWizardPageEvent(trackerSection: TrackerSection) {
        viewModelScope.launch(backgroundDispatcher) {
            val userCount = loginModuleAdapter.getAccountId(accountUuid)
            tracker.callTracker(
                userCount = userCount,
                trackerSection = trackerSection
            )
        }
    }

    fun activateFeature(loginWizardStep: LoginWizardStep) {
        // The value is set directly, so this must run on the main thread, while the callbacks use
        // postValue and can be called from any thread.
        progressLiveData.value = Event(SHOW_PROGRESS)
        try {
            // A synchronous exception here is turned into the generic error through showError,
            // which also hides progress. Asynchronous failures must arrive through showError from
            // the step itself.
            loginWizardStep.onPositiveClickedAndPermissionsAreGranted()
        } catch (e: Exception) {
            Timber.d(e, "Error happened during contacts initialisation")
            val resourceFileError = resources.getString(R.string.login_wizard_error_login_generic)
            showError(resourceFileError)
        }
    }

    override fun onActivated() {
        progressLiveData.postValue(Event(HIDE_PROGRESS))
        // Progress is hidden before success is signalled, so the observer receives both.
        activatedLiveData.postValue(Event(ACTIVATION_SUCCESSFUL))
    }

    override fun showError(errorMessage: String) {
        progressLiveData.postValue(Event(HIDE_PROGRESS))
        errorMessageLiveData.postValue(Event(errorMessage))
    }

    fun updateWizardShownTime() {
        loginWizardHelper.updateWizardShownTime()
    }

    companion object {
        private const val HIDE_PROGRESS = false
        /**
         * This is true. It is derived from HIDE_PROGRESS so the two values always stay opposite.
         */
        private const val SHOW_PROGRESS = !HIDE_PROGRESS
        private const val ACTIVATION_SUCCESSFUL = true
        /**
         * %s takes the account count.
         */
        private const val ACCOUNT_ADDED_LABEL = "accountadded=r%s"
    }
}
