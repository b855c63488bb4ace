/*
 * A drawer toggle that closes the current fragment's action mode with its selection cleared
 * whenever the drawer opens. It also stores an account id that is set from outside.
 */
package com.meltarix.portal.ui.maillist

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleActionBarDrawerToggle
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.mail.maillist.ui.MailListMenuActionHandler

class MainFragmentDrawerToggle(
    activity: AppCompatActivity,
    drawerLayout: DrawerLayout,
    toolbar: Toolbar,
    openRes: Int,
    closeRes: Int,
    private val tracker: MailModuleTracker,
    private val currentFragment: Fragment?,
) : ModuleActionBarDrawerToggle(activity, drawerLayout, toolbar, openRes, closeRes) {

    /**
     * Holds -333L until setAccountId is called. The public setter exists because the property's
     * own setter is private.
     */
    var accountId: Long = -333L
        private set

    fun setAccountId(accountId: Long) {
        this.accountId = accountId
    }

    override fun onDrawerOpened(drawerView: View) {
        // super runs first, and only a fragment that is a MailListMenuActionHandler is asked to
        // close its action mode.
        super.onDrawerOpened(drawerView)
        (currentFragment as? MailListMenuActionHandler)?.closeActionModeIfOpen(true)
    }
}
