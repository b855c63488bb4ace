package com.meltarix.portal.android.mail.compose

import io.reactivex.Observable

object ComposeModule {
    /** What the compose module asks of the host app. */
    interface ComposeModulePlugin {
        /** Emits true once the body of the mail is stored. */
        fun downloadBody(mailId: Long): Observable<Boolean>
    }
}
