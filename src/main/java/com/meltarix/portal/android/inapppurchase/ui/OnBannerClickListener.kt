/*
 * A single-method callback that is invoked when a banner is clicked.
 */
package com.meltarix.portal.android.inapppurchase.ui

interface OnBannerClickListener {
    fun onBannerClicked()
}
