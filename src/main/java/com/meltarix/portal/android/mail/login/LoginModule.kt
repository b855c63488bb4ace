package com.meltarix.portal.android.mail.login

/** The login module's entry: the host hands it the app's adapter at start. */
object LoginModule {
    private var adapterProvider: (() -> LoginModuleAdapter)? = null

    val loginModuleAdapter: LoginModuleAdapter
        get() = checkNotNull(adapterProvider) { "The login module was not initialised" }()

    @JvmStatic
    fun init(adapterProvider: () -> LoginModuleAdapter) {
        this.adapterProvider = adapterProvider
    }
}
