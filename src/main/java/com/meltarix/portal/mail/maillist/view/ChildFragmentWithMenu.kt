/*
 * Options-menu callbacks that a fragment exposes so its host can forward menu creation,
 * preparation and item clicks to it. optionItemSelected reports whether the item was handled.
 */
package com.meltarix.portal.mail.maillist.view

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

interface ChildFragmentWithMenu {
    fun inflateOptionsMenu(menu: Menu, inflater: MenuInflater)
    fun prepareOptionsMenu(menu: Menu)
    fun optionItemSelected(item: MenuItem): Boolean
}
