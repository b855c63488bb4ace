/*
 * Declares a javax.inject scope annotation retained at runtime.
 */
package com.meltarix.portal.android.mail.draftsync.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class DraftSyncScope
