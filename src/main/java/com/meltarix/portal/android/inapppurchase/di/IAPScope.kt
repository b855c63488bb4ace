package com.meltarix.portal.android.inapppurchase.di

import javax.inject.Scope

/** One instance for the in-app purchase library. */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class IAPScope
