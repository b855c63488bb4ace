package com.meltarix.portal

import javax.inject.Qualifier

/** Marks the flag that tells whether the app runs in an instrumentation test. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class IsInstrumentationTest
