package com.meltarix.portal.android.inapppurchase.ui

/** The parent of an AdBannerFragment, told when the banner is tapped. */
interface OnBannerClickListener {
    fun onBannerClicked()
}
