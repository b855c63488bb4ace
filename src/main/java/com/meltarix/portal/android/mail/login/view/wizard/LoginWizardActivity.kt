/*
 * Runs a paged wizard in which each step can need runtime permissions and is then switched on
 * through the view model. The view model supplies the steps, and a ViewPager2 shows them with
 * swiping turned off, so only code moves between pages. The activate button requests whatever the
 * current step still lacks; once nothing is denied, the view model activates the step. Its result,
 * sent through activatedLiveData, moves the pager one page on or opens the host activity. The skip
 * button, the back button and the end of the last step all hand off to the host activity and
 * finish this screen.
 */
package com.meltarix.portal.android.mail.login.view.wizard

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep
import com.meltarix.portal.android.lib.moduleintegrator.module.model.PermissionRequest
import com.meltarix.portal.android.mail.login.LoginModule
import com.meltarix.portal.android.mail.login.R
import com.meltarix.portal.android.mail.login.tracking.LoginTrackerSections
import com.meltarix.portal.android.mail.login.tracking.Source
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.ui.ColoredSnackbar
import javax.inject.Inject

/**
 * Generic Activity that is in charge of showing a simple step by step onboarding that just asks for permissions.
 */
class LoginWizardActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_SOURCE_ORDINAL = "source_ordinal"
        private const val EXTRA_ACCOUNT_UUID = "account_uuid"
        /**
         * This code is passed to requestPermissions and matched again in
         * onRequestPermissionsResult, so only results from wizard requests are handled.
         */
        private const val REQUEST_CODE_STEP_PERMISSIONS = 231

        /**
         * Method to obtain pre initialized intent. These intent should always be used when starting this activity.
         *
         * @param context Context to be used to start this activity.
         * @param source [Source] where this activity is being called from.
         * @param accountUuid Uuid of the account to which the modules should be activated. These activity should not
         * be used when uuid is not available.
         */
        @JvmStatic
        fun getIntent(context: Context, source: Source, accountUuid: String): Intent {
            return Intent(context, LoginWizardActivity::class.java).apply {
                putExtra(EXTRA_SOURCE_ORDINAL, source.ordinal)
                putExtra(EXTRA_ACCOUNT_UUID, accountUuid)
            }
        }

        const val EXTRA_FROM_NOTIFICATION = "FROM_NOTIFICATION"
    }

    @Inject
    lateinit var loginWizardViewModelFactory: LoginWizardViewModelFactory

    @Inject
    lateinit var tracker: Tracker

    /**
     * This lambda is only a marker. showErrorMessage compares against it by reference, and when
     * the default is passed no action button is added.
     */
    private val defaultSnackBarErrorAction: (View) -> Unit = {}

    private lateinit var adapter: LoginWizardFragmentStateAdapter
    private lateinit var viewPager2: ViewPager2
    private lateinit var activateButton: Button
    private lateinit var skipButton: TextView
    private lateinit var indicatorLinearLayout: TabLayout
    private lateinit var progressView: View

    private lateinit var source: Source
    private lateinit var accountUuid: String
    private lateinit var viewModel: LoginWizardViewModel

    /**
     * Every page change rewrites the button labels for the new step. Reaching the final page logs
     * the account-added event and hides the indicator. Any other page logs that the step was
     * shown, using its position.
     */
    private val setActiveIndicatorCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            with(currentWizardStep) {
                updateWizardButtons(this)
                if (isLastStep) {
                    viewModel.trackAddAccountSuccessEvent(LoginTrackerSections.PI_MODULE_ACCOUNT_ADDED)
                    hideIndicator()
                } else {
                    viewModel.trackWizardPageEvent(LoginTrackerSections.PI_MODULE_IS_SHOWN, position)
                }
            }
        }
    }

    private fun observeViewModel() {
        viewModel.progressLiveData.observe(this) { visible ->
            visible?.getContentIfNotHandled()?.let { showProgress ->
                toggleProgress(showProgress)
            }
        }

        viewModel.errorMessageLiveData.observe(this) { errorMessage ->
            errorMessage?.getContentIfNotHandled()?.let { message ->
                showErrorMessage(message)
            }
        }

        // Activation results arrive as one-shot events, so a re-delivered value after recreation
        // is ignored. On success the pager moves forward, or the host opens if this was the last
        // step. On failure the step stays put and a generic error is shown.
        viewModel.activatedLiveData.observe(this) {
            it?.getContentIfNotHandled()?.let { activated ->
                toggleProgress(false)
                if (activated) {
                    if (isLastStep) {
                        goToHostActivity()
                    } else {
                        viewPager2.currentItem += 1
                    }
                } else {
                    showErrorMessage(getString(R.string.login_wizard_error_login_generic))
                }
            }
        }
    }

    private fun requestWizardStepPermissions(permissions: List<String>) {
        ActivityCompat.requestPermissions(
            this,
            permissions.toTypedArray(),
            REQUEST_CODE_STEP_PERMISSIONS
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login_wizard)

        LoginModule.getLoginInjectionComponent().inject(this)

        // If the extra is missing, ordinal 0 picks the first Source value.
        source = Source.values()[intent.getIntExtra(EXTRA_SOURCE_ORDINAL, 0)]
        accountUuid = intent.getStringExtra(EXTRA_ACCOUNT_UUID) ?: throw RuntimeException("AccountUuid can't be null")

        viewModel = ViewModelProvider(this, loginWizardViewModelFactory).get(LoginWizardViewModel::class.java)

        // The view model outlives configuration changes, so init runs only on the first creation
        // and a rotation keeps its state.
        if (savedInstanceState == null) {
            viewModel.init(source, accountUuid)
        }

        val wizardSteps = viewModel.loginWizardSteps
        adapter = LoginWizardFragmentStateAdapter(this, wizardSteps)

        viewPager2 = findViewById<ViewPager2>(R.id.loginWizardViewPager2).apply {
            registerOnPageChangeCallback(setActiveIndicatorCallback)
            // The page change callback is registered before the adapter is set. This lets the
            // initial page selection also set up the buttons.
            adapter = this@LoginWizardActivity.adapter
            isUserInputEnabled = false
        }

        activateButton = findViewById(R.id.loginWizardActiveButton)
        skipButton = findViewById(R.id.loginWizardSkipButton)

        setButtonClickListeners()

        progressView = findViewById(R.id.wizardProgressView)

        indicatorLinearLayout = findViewById<TabLayout>(R.id.loginWizardIndicatorLinearLayout).also {
            // The mediator creates one tab per page, so the tabs act as a position indicator. The
            // empty lambda leaves every tab without text.
            TabLayoutMediator(it, viewPager2) { _, _ -> }.attach()
        }
        // Indicator tabs must not react to touches
        val linearLayout = indicatorLinearLayout.getChildAt(0) as LinearLayout
        // Returning true consumes each touch on a tab, so tapping the indicator cannot change the
        // page.
        for (i in 0 until linearLayout.childCount) {
            linearLayout.getChildAt(i).setOnTouchListener { _, _ -> true }
        }
        observeViewModel()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_CODE_STEP_PERMISSIONS -> {
                val rejectedList = arrayListOf<String>()
                val grantedList = arrayListOf<String>()
                // Results arrive as arrays in step with the request, so grantResults[index]
                // belongs to permissions[index]. Only the last dotted segment is logged; for
                // example "android.permission.CAMERA" becomes "CAMERA".
                permissions.forEachIndexed { index, s ->
                    val permissionName = s.split(".").last()
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        grantedList.add(permissionName)
                    } else {
                        rejectedList.add(permissionName)
                    }
                }
                if (grantedList.isNotEmpty()) viewModel.trackWizardPageEvent(
                    LoginTrackerSections.PERMISSION_GRANTED,
                    viewPager2.currentItem, grantedList.joinToString(",")
                )

                if (rejectedList.isNotEmpty()) viewModel.trackWizardPageEvent(
                    LoginTrackerSections.PERMISSION_DENIED,
                    viewPager2.currentItem, rejectedList.joinToString(",")
                )

                // The step is activated only when none of its requested permissions were refused.
                // Otherwise the denied list is rebuilt with checkSelfPermission against the step's
                // full requirements, not just this result.
                if (rejectedList.isEmpty()) {
                    viewModel.trackWizardPageEvent(LoginTrackerSections.EVENT_MODULE_ENABLE, viewPager2.currentItem)
                    viewModel.activateFeature(currentWizardStep)
                } else {
                    requestDeniedPermissions(deniedPermissionRequests)
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, the host activity is still launched for this account.
        goToHostActivity()
    }

    override fun onPause() {
        // The shown time is recorded on every pause, including the one caused by leaving for the
        // host activity.
        viewModel.updateWizardShownTime()
        super.onPause()
    }

    /**
     * Denied permissions that the platform says deserve a rationale are collected together. The
     * rationale of the first one is shown with an OK action that requests all of those collected
     * permissions again. If none qualify, no new request is made; only the deniedMessage of the
     * first denied request is shown, and nothing shows when the list is empty.
     */
    private fun requestDeniedPermissions(permissions: List<PermissionRequest>) {
        val askPermissionsWithRationale = arrayListOf<PermissionRequest>()
        permissions.forEach {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, it.permission)) {
                askPermissionsWithRationale.add(it)
            }
        }

        if (askPermissionsWithRationale.isNotEmpty()) {
            val firstUnhandledRequest = askPermissionsWithRationale[0]
            showErrorMessage(
                message = firstUnhandledRequest.rationale,
                actionButtonCallback = {
                    requestWizardStepPermissions(askPermissionsWithRationale.map { it.permission })
                }
            )
        } else {
            permissions.firstOrNull()?.let {
                showErrorMessage(it.deniedMessage)
            }
        }
    }

    private fun showErrorMessage(message: String, actionButtonCallback: (View) -> Unit = defaultSnackBarErrorAction) {
        val rootView = findViewById<View>(android.R.id.content)
        ColoredSnackbar.make(rootView, message, Snackbar.LENGTH_LONG).run {
            // A real callback adds an OK button that invokes it. Under the default sentinel the
            // snackbar is shown without an action.
            if (actionButtonCallback != defaultSnackBarErrorAction) {
                setAction(android.R.string.ok) { actionButtonCallback(it) }
            }
            show()
        }
    }

    private fun hideIndicator() {
        // This hides the TabLayout's direct child views, leaving the indicator blank on the final
        // page.
        indicatorLinearLayout.children.forEach {
            it.visibility = View.GONE
        }
    }

    /**
     * With 3 steps, currentItem 2 gives 2 + 1 == 3, so this is true only on the final page.
     */
    private val isLastStep: Boolean
        get() = (viewPager2.currentItem + 1) == adapter.itemCount

    /**
     * This indexes the view model's step list with the pager position, so it depends on the
     * adapter having been built from that same list.
     */
    private val currentWizardStep: LoginWizardStep
        get() = viewModel.loginWizardSteps[viewPager2.currentItem]

    /**
     * It returns only the current step's required permissions that are not yet granted at the
     * moment of the call. An empty result means the step can be activated right away.
     */
    private val deniedPermissionRequests: List<PermissionRequest>
        get() {
            return with(currentWizardStep) {
                requiredPermissions.filter {
                    ContextCompat.checkSelfPermission(
                        this@LoginWizardActivity,
                        it.permission
                    ) != PackageManager.PERMISSION_GRANTED
                }
            }
        }

    private fun setButtonClickListeners() {
        activateButton.setOnClickListener {
            checkWizardStepPermissions()
        }

        skipButton.setOnClickListener {
            // The step is notified before the page changes, so currentWizardStep still refers to
            // the step that was skipped.
            currentWizardStep.onSkipButtonClicked()

            if (isLastStep) {
                goToHostActivity()
            } else {
                // A skip is logged only when another page follows. Skipping the last step goes
                // straight to the host without an event.
                viewModel.trackWizardPageEvent(LoginTrackerSections.CLICK_MODULE_SKIP, viewPager2.currentItem)
                viewPager2.currentItem += 1
            }
        }
    }

    private fun checkWizardStepPermissions() {
        val permissionRequests = deniedPermissionRequests
        if (permissionRequests.isNotEmpty()) {
            // Only missing permissions are requested. The flow then continues in
            // onRequestPermissionsResult instead of activating here.
            requestWizardStepPermissions(permissionRequests.map { it.permission })
        } else {
            // A SuccessWizardStep is still passed to activateFeature but does not log the
            // module-enable event.
            val isSuccessStep = currentWizardStep is SuccessWizardStep
            if (!isSuccessStep) viewModel.trackWizardPageEvent(LoginTrackerSections.EVENT_MODULE_ENABLE, viewPager2.currentItem)
            viewModel.activateFeature(currentWizardStep)
        }
    }

    private fun toggleProgress(show: Boolean) {
        progressView.apply {
            visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    private fun updateWizardButtons(wizardStep: LoginWizardStep) {
        // A blank skip text marks the step as unskippable, so the skip button is hidden rather
        // than shown empty.
        skipButton.visibility = if (wizardStep.skipButtonText.isNotBlank()) View.VISIBLE else View.GONE
        activateButton.text = wizardStep.activateButtonText
        skipButton.text = wizardStep.skipButtonText
    }

    private fun goToHostActivity() {
        // The progress view is shown before the host activity starts, so the screen looks busy
        // until it is replaced. finish then removes the wizard from the back stack.
        toggleProgress(true)
        startActivity(viewModel.loginModuleAdapter.getHostActivityIntent(accountUuid))
        finish()
    }
}
