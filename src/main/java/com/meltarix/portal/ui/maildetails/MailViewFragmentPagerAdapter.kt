package com.meltarix.portal.ui.maildetails

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.meltarix.portal.database.orm.Mail

/** One [MailViewFragment] per mail; only the shown page is resumed. */
@Suppress("DEPRECATION")
class MailViewFragmentPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var mails: List<Mail> = emptyList()
    private var selectedMailId = -1L
    private val pages = mutableSetOf<MailViewFragment>()

    @Suppress("UNUSED_PARAMETER")
    fun setMailList(mails: List<Mail>, folderType: Int) {
        this.mails = mails
    }

    fun setSelectedMail(mailId: Long) {
        selectedMailId = mailId
    }

    /** The position of the selected mail, the first one when it is not in the list. */
    fun getSelectedPosition(): Int = mails.indexOfFirst { it.id == selectedMailId }.coerceAtLeast(0)

    /** The page of the mail at [position] while it exists, else null. */
    fun getFragment(position: Int): MailViewFragment? =
        mails.getOrNull(position)?.let { mail -> pages.firstOrNull { it.mailId == mail.id } }

    override fun getCount() = mails.size

    override fun getItem(position: Int): Fragment = MailViewFragment.newInstance(mails[position].id)

    override fun getItemPosition(page: Any): Int =
        mails.indexOfFirst { it.id == (page as MailViewFragment).mailId }.takeIf { it >= 0 } ?: PagerAdapter.POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { pages += it as MailViewFragment }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        pages -= page as MailViewFragment
        super.destroyItem(container, position, page)
    }
}
