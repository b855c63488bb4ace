package com.meltarix.portal.android.database

/** What the host hands to the mail database module; the database needs nothing from it yet. */
interface DatabaseModuleAdapter
