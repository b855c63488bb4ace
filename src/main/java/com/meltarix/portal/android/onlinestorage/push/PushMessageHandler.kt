package com.meltarix.portal.android.onlinestorage.push

/** Handles the module's push messages; the module gets none yet (it offers no push). */
class PushMessageHandler
