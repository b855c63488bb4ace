/*
 * Four callbacks, with no arguments, for the bottom sheet's action, user cancel, view and dismiss
 * events.
 */
package com.meltarix.portal.mail.maillist.view.ads

interface SwipeToUpsellBottomSheetDialogFragmentListener {
    fun onSwipeToUpsellBottomSheetAction()
    fun onSwipeToUpsellBottomSheetUserCancel()
    fun onSwipeToUpsellBottomSheetView()
    fun onSwipeToUpsellBottomSheetDismiss()
}
