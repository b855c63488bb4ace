package com.meltarix.portal.android.onlinestorage.spotlight

import android.content.Context

/** Remembers which spotlights were shown; the module shows none yet. */
@Suppress("UNUSED_PARAMETER")
class SpotlightStore(context: Context)
