/*
 * A javax.inject qualifier annotation, kept at runtime, that marks one binding apart from others
 * of the same type.
 */
package com.meltarix.portal

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class IsInstrumentationTest
