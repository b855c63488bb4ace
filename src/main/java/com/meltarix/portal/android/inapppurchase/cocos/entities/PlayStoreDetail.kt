/*
 * A plain data pair of description and title strings.
 */
package com.meltarix.portal.android.inapppurchase.cocos.entities

data class PlayStoreDetail(val description: String, val title: String)
