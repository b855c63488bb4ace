package com.meltarix.portal.android.inapppurchase.cocos.entities

/** The store texts of a product that the store itself does not list (e.g. the free tier). */
data class PlayStoreDetail(val description: String, val title: String)
