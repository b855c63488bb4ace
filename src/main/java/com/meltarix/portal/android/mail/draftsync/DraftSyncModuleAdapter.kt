package com.meltarix.portal.android.mail.draftsync

interface DraftSyncModuleAdapter
