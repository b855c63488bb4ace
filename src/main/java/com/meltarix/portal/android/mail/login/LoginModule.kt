package com.meltarix.portal.android.mail.login

import android.content.Context
import android.content.Intent
import com.meltarix.portal.injection.ApplicationComponent
import com.meltarix.portal.injection.ComponentProvider
import standin.signin.SignInActivity

/** The login module's entry: the host hands it the app's adapter at start. */
object LoginModule {
    private var adapterProvider: (() -> LoginModuleAdapter)? = null

    val loginModuleAdapter: LoginModuleAdapter
        get() = checkNotNull(adapterProvider) { "The login module was not initialised" }()

    /** The sign-in screen, for the host to show while there is no account. */
    @JvmStatic
    fun getSignInIntent(context: Context): Intent = Intent(context, SignInActivity::class.java)

    /** What the login screens (the post-login wizard) get their objects from: the app's object graph. */
    @JvmStatic
    fun getLoginInjectionComponent(): ApplicationComponent = ComponentProvider.getApplicationComponent()

    @JvmStatic
    fun init(adapterProvider: () -> LoginModuleAdapter) {
        this.adapterProvider = adapterProvider
    }
}
