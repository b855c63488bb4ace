package com.meltarix.portal.android.onlinestorage.spotlight

/** Decides which hints the all-files screen shows; it shows none yet. */
class SpotlightManager
