/*
 * Shows a filter menu in a popup: a rounded, elevated card that becomes the content of its own
 * focusable PopupWindow. setState sets the switches and hides the favourites row. show displays
 * the popup at the parent's top-end corner and dims what lies behind it. It also connects each
 * switch and link to a ClickListener, and most of them close the popup. dismiss closes the popup
 * without telling the listener, while any other dismissal calls onDismiss.
 */
package com.meltarix.portal.mail.maillist.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.PopupWindow
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.mail.maillist.databinding.MailListFilterMenuBinding

class MailListFilterMenu : MaterialCardView {
    private lateinit var binding: MailListFilterMenuBinding
    private lateinit var popupWindow: PopupWindow

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        val layoutInflater = LayoutInflater.from(context)
        binding = MailListFilterMenuBinding.inflate(layoutInflater, this)
        // The card itself is the popup's content, sized to wrap it, and focusable is true so the
        // popup takes key input such as back.
        popupWindow = PopupWindow(this, WRAP_CONTENT, WRAP_CONTENT, true)
        cardElevation = 10f
        shapeAppearanceModel = ShapeAppearanceModel().toBuilder()
            .setAllCorners(CornerFamily.ROUNDED, resources.getDimensionPixelSize(R.dimen.mailListFilterMenuCornerRadius).toFloat())
            .build()
    }

    fun show(parent: View, showOneInboxOptions: Boolean, clickListener: ClickListener) {
        if (!popupWindow.isShowing) {
            // Showing is posted so that it runs once the parent can be used to show a window, and
            // the isShowing check keeps a second call from opening it twice.
            parent.post {
                // The popup is placed 20 pixels in from the top and end edges of the parent's
                // window.
                popupWindow.showAtLocation(parent, Gravity.TOP or Gravity.END, 20, 20)
                // This runs after showAtLocation because the popup's window layout params only
                // exist once it is shown.
                dimBehind(popupWindow)
            }
        }

        if (showOneInboxOptions) {
            binding.unreadFilterOneInboxViews.visibility = View.VISIBLE
            // This switch reports the toggle before dismissing, so onOneInboxToggled runs before
            // onDismiss; the three switches below dismiss first, so onDismiss comes before their
            // callbacks.
            binding.showCategoriesSwitch.setOnCheckedChangeListener { _, isChecked ->
                clickListener.onOneInboxToggled(isChecked)
                popupWindow.dismiss()
            }

            binding.unreadFilterFeedback.setOnClickListener {
                popupWindow.dismiss()
                clickListener.onFeedbackClicked()
            }
            // The FAQ link leaves the popup open, unlike the feedback link.
            binding.unreadFilterFaq.setOnClickListener { clickListener.onFaqClicked() }
        } else {
            binding.unreadFilterOneInboxViews.visibility = View.GONE
        }

        binding.unreadFilterUnreadSwitch.setOnCheckedChangeListener { _, isChecked ->
            popupWindow.dismiss()
            clickListener.onUnreadToggled(isChecked)
        }

        binding.unreadFilterAttachmentsSwitch.setOnCheckedChangeListener { _, isChecked ->
            popupWindow.dismiss()
            clickListener.onAttachmentsToggled(isChecked)
        }

        binding.unreadFilterFavouritesSwitch.setOnCheckedChangeListener { _, isChecked ->
            popupWindow.dismiss()
            clickListener.onFavouritesToggled(isChecked)
        }

        // This listener fires on every dismissal, including those from the switch handlers; show
        // sets it again each time because dismiss() clears it.
        popupWindow.setOnDismissListener { clickListener.onDismiss() }
    }

    private fun dimBehind(popupWindow: PopupWindow) {
        // The root of the content view is the popup's own window view, so its layout params are
        // WindowManager.LayoutParams.
        val container = popupWindow.contentView.rootView
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = container.layoutParams as WindowManager.LayoutParams
        p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // FLAG_DIM_BEHIND with 0.3 darkens everything behind the popup by 30 percent.
        p.dimAmount = 0.3f
        wm.updateViewLayout(container, p)
    }

    fun setState(
        filterOneInbox: Boolean, filterUnread: Boolean, filterAttachment: Boolean,
        filterFavorites: Boolean, isFavouritesFolder: Boolean
    ) {
        // setChecked notifies a listener only when the value changes, so calling this after show
        // fires the handlers from that show for every switch it flips.
        binding.showCategoriesSwitch.isChecked = filterOneInbox
        binding.unreadFilterUnreadSwitch.isChecked = filterUnread
        binding.unreadFilterAttachmentsSwitch.isChecked = filterAttachment
        binding.unreadFilterFavouritesSwitch.isChecked = filterFavorites
        // Hidden in the favourites folder, where filtering by favourites would change nothing.
        binding.unreadFilterFavouritesSwitch.visibility = if (isFavouritesFolder) View.GONE else View.VISIBLE
    }

    val isShowing: Boolean
        get() = popupWindow.isShowing

    fun dismiss() {
        // The listener is cleared first so that a programmatic dismissal does not call onDismiss.
        popupWindow.setOnDismissListener(null)
        popupWindow.dismiss()
    }

    interface ClickListener {
        fun onOneInboxToggled(isActive: Boolean)
        fun onUnreadToggled(isActive: Boolean)
        fun onAttachmentsToggled(isActive: Boolean)
        fun onFavouritesToggled(isActive: Boolean)
        fun onFeedbackClicked()
        fun onFaqClicked()
        fun onDismiss()
    }
}
