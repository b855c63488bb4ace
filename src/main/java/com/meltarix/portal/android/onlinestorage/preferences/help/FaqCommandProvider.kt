package com.meltarix.portal.android.onlinestorage.preferences.help

/** Fetches the help pages; the module has none yet. */
class FaqCommandProvider
