/*
 * An Exception carrying only a message. The purchase screen catches this type around a purchase.
 */
package com.meltarix.portal.android.inapppurchase.billing

class PlayStoreDataException(message: String) : Exception(message)
