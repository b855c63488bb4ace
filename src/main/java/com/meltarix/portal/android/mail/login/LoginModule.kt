package com.meltarix.portal.android.mail.login

import android.content.Context
import android.content.Intent
import standin.signin.SignInActivity

/** The login module's entry: the host hands it the app's adapter at start. */
object LoginModule {
    private var adapterProvider: (() -> LoginModuleAdapter)? = null

    val loginModuleAdapter: LoginModuleAdapter
        get() = checkNotNull(adapterProvider) { "The login module was not initialised" }()

    /** The sign-in screen, for the host to show while there is no account. */
    @JvmStatic
    fun getSignInIntent(context: Context): Intent = Intent(context, SignInActivity::class.java)

    @JvmStatic
    fun init(adapterProvider: () -> LoginModuleAdapter) {
        this.adapterProvider = adapterProvider
    }
}
