@file:JvmName("LoginWizardHelperKt")

package com.meltarix.portal.android.mail.login.view.wizard

/**
 * Keys must match each step's class simpleName exactly. Success is ranked Int.MAX_VALUE so it
 * sorts after every other step.
 */
internal val WIZARD_STEP_SORTING_MAP =
    mapOf(
        CardDavWizardStep::class.simpleName to 0,
        CalDavWizardStep::class.simpleName to 1,
        "AutoUploadLoginWizardStep" to 2,
        NewsPushWizardStep::class.simpleName to 3,
        SuccessWizardStep::class.simpleName to Int.MAX_VALUE
    ).withDefault { Int.MAX_VALUE - 1 }
