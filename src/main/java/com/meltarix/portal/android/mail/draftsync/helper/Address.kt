/*
 * Pairs an email address with a display name; either may be null.
 */
package com.meltarix.portal.android.mail.draftsync.helper

data class Address(val email: String?, val displayName: String?)
