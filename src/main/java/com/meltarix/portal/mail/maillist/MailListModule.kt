/*
 * Keeps one mail-list injection component as process-wide state. init must run first, or
 * getMailListInjectionComponent throws IllegalStateException with the not-initialised message.
 */
package com.meltarix.portal.mail.maillist

import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.mail.maillist.view.spotlight.MailSpotlightOverlay

object MailListModule {
    private var component: MailListInjectionComponent? = null

    @JvmStatic
    fun init(moduleAdapter: MailListModuleAdapter) {
        // A repeated call replaces the component; references already handed out keep the old one.
        component = MailListInjectionComponent(moduleAdapter)
    }

    @JvmStatic
    fun getMailListInjectionComponent(): MailListInjectionComponent =
        checkNotNull(component) { "The mail-list module was not initialised" }

    class MailListInjectionComponent(val moduleAdapter: MailListModuleAdapter) {
        fun inject(overlay: MailSpotlightOverlay) {
            overlay.tracker = tracker()
        }

        /**
         * Asks the adapter on every call, so the tracker is never cached here.
         */
        fun tracker(): Tracker = moduleAdapter.provideTracker()
    }
}
