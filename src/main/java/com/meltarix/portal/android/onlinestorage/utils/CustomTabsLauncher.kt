package com.meltarix.portal.android.onlinestorage.utils

/** Opens web pages inside the app; the drawer holds one but opens no page yet. */
class CustomTabsLauncher
