package com.meltarix.portal.android.inapppurchase.billing

/** The store could not tell what the user bought. */
class PlayStoreDataException(message: String) : Exception(message)
