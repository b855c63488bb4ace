/*
 * A javax.inject scope annotation kept at runtime, with no members.
 */
package com.meltarix.portal.android.database.room

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class DBScope
