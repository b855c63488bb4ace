/*
 * A javax.inject scope annotation kept at runtime, with no members.
 */
package com.meltarix.portal.android.inapppurchase.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class IAPScope
