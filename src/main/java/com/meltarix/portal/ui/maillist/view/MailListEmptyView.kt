/*
 * A scrollable view with two areas: an animated empty state, whose animation and texts come from
 * EmptyViewData, and a folder header. The header is either a layout with an image and a label that
 * ends in a clickable settings link, or an expire-days info view. Every constructor inflates the
 * same layout and then styles it from theme attributes, so the child views looked up by id exist
 * before any setter runs. configureEmptyLayout chooses which header is visible, if any, from the
 * folder type and the expire days. Taps on the settings link, the info view's settings button and
 * the empty-now button are passed out through MailListItemActions or
 * onEmptyButtonItemClickedCallback.
 */
package com.meltarix.portal.ui.maillist.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.meltarix.portal.android.mail.mailutils.lazyBindView
import com.meltarix.portal.android.mail.mailutils.lazyUnsync
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.ui.MailListItemActions
import com.meltarix.portal.ui.maillist.data.EmptyViewData
import com.meltarix.portal.mail.maillist.ui.utils.applyLooksTint
import de.web.mobile.android.mail.R

class MailListEmptyView : ScrollView {

    private val expireDaysInfoView: MailListExpireDaysInfoView by lazyBindView(R.id.mail_list_expire_days_view)
    private val emptyFolderLayout: View by lazyBindView(R.id.mail_list_empty_folder_layout)
    private val emptyFolderLayoutImage: ImageView by lazyBindView(R.id.empty_folder_image)
    private val emptyFolderLayoutDivider: View by lazyBindView(R.id.empty_folder_divider)
    private val emptyFolderLayoutText: TextView by lazyBindView(R.id.empty_folder_text)
    /**
     * The callback is read when the click happens, so one set later still takes effect; if no
     * callback is set, the click does nothing.
     */
    private val emptyNowButton: Button by lazyBindView(R.id.empty_folder_button) {
        setOnClickListener { onEmptyButtonItemClickedCallback?.onEmptyFolderItemClicked() }
    }

    private val emptyLayoutTitle: TextView by lazyBindView(R.id.folderEmptyLayoutTitleTextView)
    private val emptyLayoutText: TextView by lazyBindView(R.id.folderEmptyLayoutTextTextView)
    private val emptyLayoutImage: LottieAnimationView by lazyBindView(
        R.id.folderEmptyLayoutImageView
    ) {
        // Tapping the animation replays it, but only when it is not already playing.
        setOnClickListener { animateEmptyIcon(this) }
    }

    /**
     * Used as the background colour when the theme does not supply the styleable colour read in
     * styleView.
     */
    private val backgroundDefaultColor by lazyUnsync {
        ContextCompat.getColor(context, R.color.pcl_list_item_background_color_default)
    }

    var onEmptyButtonItemClickedCallback: OnEmptyFolderItemClicked? = null

    @Suppress("TooGenericExceptionThrown")
    constructor(context: Context) : super(context) {
        // The layout is inflated without attaching and then added as the ScrollView's single
        // child; styleView must run after this because it reads views from that layout.
        addView(LayoutInflater.from(context).inflate(R.layout.folder_empty_layout, this, false))
        styleView()
    }

    @Suppress("TooGenericExceptionThrown")
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addView(LayoutInflater.from(context).inflate(R.layout.folder_empty_layout, this, false))
        styleView()
    }

    @Suppress("TooGenericExceptionThrown")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addView(LayoutInflater.from(context).inflate(R.layout.folder_empty_layout, this, false))
        styleView()
    }

    private fun styleView() {
        // Reads the pclListItem styleable from the current theme; the array is recycled at the end
        // of the method.
        val typedArray = context.theme.obtainStyledAttributes(com.meltarix.portal.mail.R.styleable.pclListItem)

        val backGroundColor = typedArray.getColor(2, backgroundDefaultColor)
        emptyFolderLayout.setBackgroundColor(backGroundColor)

        // Acts as a not-set marker: the divider keeps its layout colour unless the theme gives
        // another value, and a theme colour whose int value is -1 is also treated as not set.
        val defaultValue = -1
        val dividerColor = typedArray.getColor(9, defaultValue)

        emptyFolderLayoutDivider.apply {
            if (dividerColor != defaultValue) setBackgroundColor(dividerColor)
        }
        typedArray.recycle()
    }

    /**
     * The new animation is loaded, any running playback is cancelled, the tint is applied and
     * playback restarts; title and text are string resource ids.
     */
    fun setEmptyViewData(emptyViewData: EmptyViewData) {
        emptyLayoutImage.apply {
            setAnimation(emptyViewData.emptyStateAnimRes)
            cancelAnimation()
            applyLooksTint()
            playAnimation()
        }

        emptyLayoutTitle.setText(emptyViewData.emptyStateTitleTextId)
        emptyLayoutText.setText(emptyViewData.emptyStateContentTextId)
    }

    fun animateEmptyIcon() {
        animateEmptyIcon(emptyLayoutImage)
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    internal fun animateEmptyIcon(animView: LottieAnimationView) {
        // Skips playAnimation while the animation is running, so repeated taps don't restart it.
        animView.takeUnless { it.isAnimating }?.playAnimation()
    }

    /**
     * Types 3 and 5 always show the folder layout, and so does type 6 unless its expire days are
     * 0, in which case both headers are hidden. Any other type shows the expire-days info view
     * when expire days are positive and hides both headers otherwise. Only types 5 and 6 hide the
     * empty-now button here; for type 3 the button keeps whatever visibility it already has.
     */
    fun configureEmptyLayout(folderType: Int, folderExpireDays: Int, mailListItemActions: MailListItemActions) {
        val folderName: String
        val imageRes: Int
        when (folderType) {
            3 -> {
                expireDaysInfoView.visibility = View.GONE
                folderName = resources.getString(R.string.special_mailbox_name_trash_fmt)
                imageRes = R.drawable.ic_empty_folder
            }
            5 -> {
                expireDaysInfoView.visibility = View.GONE
                folderName = resources.getString(R.string.special_mailbox_name_spam_fmt)
                imageRes = R.drawable.ic_empty_spam
                emptyNowButton.visibility = View.GONE
            }
            6 -> {
                expireDaysInfoView.visibility = GONE
                if (folderExpireDays == 0) {
                    hideAllPossibleHeaderLayouts()
                    return
                } else {
                    folderName = resources.getString(R.string.special_mailbox_name_unknown_webde)
                    imageRes = R.drawable.ic_empty_unknown
                    emptyNowButton.visibility = View.GONE
                }
            }
            else -> {
                // Zero or negative expire days take the else branch and hide both headers.
                if (folderExpireDays > 0) {
                    emptyFolderLayout.visibility = GONE
                    expireDaysInfoView.apply {
                        visibility = VISIBLE
                        setExpireDays(folderExpireDays)
                        setSettingsButtonClick { mailListItemActions.openFolderSettings() }
                    }
                } else {
                    hideAllPossibleHeaderLayouts()
                }
                return
            }
        }
        // Reached only by types 3 and 5, and by type 6 with non-zero expire days; in each of these
        // branches folderName and imageRes are assigned and the info view is hidden.
        emptyFolderLayout.visibility = View.VISIBLE
        emptyFolderLayoutText.run {
            text = createTextWithSettingsLinkSpan(mailListItemActions, folderName, folderExpireDays)
            // Without LinkMovementMethod, the ClickableSpan in the text would not receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        emptyFolderLayoutImage.setImageResource(imageRes)

    }

    private fun createTextWithSettingsLinkSpan(
        mailListItemActions: MailListItemActions,
        folderName: String,
        folderExpireDays: Int
    ): SpannableString {
        val editDaysSpannable = object : ClickableSpan() {
            override fun onClick(widget: View) {
                mailListItemActions.openFolderSettings()
            }
        }
        val settings = context.getString(R.string.settings)
        val folderHeaderText = FolderHelper.getDisplayableFolderExpireDaysLabel(context, folderName, folderExpireDays)
        val emptyFolderText = "$folderHeaderText $settings"
        // The span covers only the settings word after the space. Example: for a 10-character
        // label and an 8-character settings word, the text has 19 characters and the span runs
        // from 11 to 19, end exclusive.
        val settingStartIndex = folderHeaderText.length + 1
        val settingEndIndex = folderHeaderText.length + settings.length + 1
        val emptySpannableString = SpannableString(emptyFolderText)
        emptySpannableString.setSpan(
            editDaysSpannable,
            settingStartIndex,
            settingEndIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return emptySpannableString
    }

    /**
     * Used when no header applies: both the folder layout and the expire-days info view are
     * hidden.
     */
    private fun hideAllPossibleHeaderLayouts() {
        expireDaysInfoView.visibility = GONE
        emptyFolderLayout.visibility = GONE
    }

    /**
     * A later configureEmptyLayout call for type 5 or 6 hides the button again, whatever is set
     * here.
     */
    fun setEmptyNowButtonVisibility(isShown: Boolean) {
        emptyNowButton.visibility = if (isShown) View.VISIBLE else View.GONE
    }
}
