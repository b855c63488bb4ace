/*
 * Reads a theme attribute of a Context either as a resource id or as a colour.
 */
package com.meltarix.portal.mail.maillist.ui

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

fun Context.resolveAttributeRes(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return value.resourceId
}

fun Context.resolveColorAttribute(@AttrRes attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    // A resolved resource is loaded as a colour; otherwise data holds the literal colour value.
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}
