package com.meltarix.portal.android.database.room

import javax.inject.Scope

/** One instance per database component, e.g. the mail database that all its DAOs share. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class DBScope
