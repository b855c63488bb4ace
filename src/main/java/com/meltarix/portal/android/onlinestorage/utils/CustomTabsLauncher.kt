/*
 * Declares a launcher type with no members or behavior.
 */
package com.meltarix.portal.android.onlinestorage.utils

class CustomTabsLauncher
