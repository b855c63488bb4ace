package com.meltarix.portal.android.mail.draftsync

/** What the host hands to the draft-sync module; the module needs nothing from it yet. */
interface DraftSyncModuleAdapter
