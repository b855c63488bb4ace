package com.meltarix.portal.android.mail.draftsync.di

import javax.inject.Scope

/** One instance per draft-sync component, e.g. the drafts database. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class DraftSyncScope
