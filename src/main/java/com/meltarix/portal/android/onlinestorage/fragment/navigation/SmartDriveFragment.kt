/*
 * Hosts one section at a time in a single container and switches by index between all files,
 * trash, shares and photos, saving the index across recreation. An add button opens an action
 * sheet for a new folder, an upload or a photo. Explorer sections handle these through their view
 * model; for any other section, files go through PrepareFilesToUploadFragment into the root
 * folder. As the host's module fragment, it passes tab selection, account changes and back presses
 * to the active section, and keeps the navigation drawer's selection in step through
 * switchFragment.
 */
package com.meltarix.portal.android.onlinestorage.fragment.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountUiEvents
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleActionBarDrawerToggle
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment
import com.meltarix.portal.android.onlinestorage.explorer.type.AllFilesFragment
import com.meltarix.portal.android.onlinestorage.explorer.type.TrashFragment
import com.meltarix.portal.android.onlinestorage.fragment.HostTabSelectionListener
import com.meltarix.portal.android.onlinestorage.fragment.PrepareFilesToUploadFragment
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.bottomsheet.ActionBottomSheetDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.bottomsheet.ActionBottomSheetMode
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.search.timeline.TimelineFragment
import com.meltarix.portal.android.onlinestorage.shares.SharesFragment
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightManager
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightOverlay
import org.greenrobot.eventbus.EventBus

class SmartDriveFragment : Fragment(), ModuleFragmentApi, ActionBottomSheetDialogFragment.OnEntryClickListener, SpotlightOverlay.Callback {

    /**
     * This is the section now in the container: set by switchFragment, or found again in the child
     * manager after recreation.
     */
    var currentActiveFragment: Fragment? = null
        private set

    /**
     * 0 is all files, 1 trash, 2 shares and 3 photos; switchFragment shows all files for any other
     * value.
     */
    private var currentIndex = 0

    private val photoIntentLauncher = ComponentProvider.getApplicationComponent().photoIntentLauncher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A photo comes back as one URI and takes the same upload path as picked files.
        photoIntentLauncher.setupLauncher(this) { uri -> upload(listOf(uri)) }
    }

    /**
     * It is registered as a field initializer because a result launcher has to be registered
     * before the fragment reaches STARTED. A cancelled picker yields an empty list.
     */
    private val filePicker = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { upload(it) }

    /** Into the folder that the files section shows; from the photos, into the root. */
    private fun upload(uris: List<Uri>) {
        val section = currentActiveFragment
        val accountId = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccountId
        // An explorer section uploads through its own view model.
        if (section is ExplorerFragment) {
            section.viewModel.uploadSelectedFiles(uris)
        } else if (section != null && accountId != null && uris.isNotEmpty()) {
            // Other sections show the dialog in their own child manager, which makes the section
            // its parent fragment, so a ResourceSectionFragment reloads after success. With no
            // section, no account or no URIs, nothing is uploaded, and passing false keeps the
            // activity open.
            PrepareFilesToUploadFragment.start(section.childFragmentManager, accountId, SmartDriveCommunicator.getAliases().root, uris, false, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.cloud_fragment_smartdrive, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.smartdrive_add_button).setOnClickListener { showAddSheet() }
        // Restores the section index; a first start uses 0, which is all files.
        currentIndex = savedInstanceState?.getInt(KEY_SECTION) ?: 0
        // After recreation the child manager has already restored the old section, so it is reused
        // rather than replaced.
        currentActiveFragment = childFragmentManager.findFragmentById(R.id.smartdrive_section_container)
        if (currentActiveFragment == null) switchFragment(currentIndex)
        // The FAB spotlight appears only on the all-files section, and only when showOnce returns
        // true.
        if (currentIndex == 0 && ComponentProvider.getApplicationComponent().spotlightManager.showOnce(SpotlightManager.Spotlight.FAB)) {
            SpotlightOverlay.newInstance(SpotlightManager.Spotlight.FAB).show(childFragmentManager, SpotlightOverlay.TAG)
        }
    }

    /**
     * The photos section opens the sheet in timeline mode, and every other section in files mode.
     */
    private fun showAddSheet() = ActionBottomSheetDialogFragment.newInstance(if (currentIndex == PHOTOS) ActionBottomSheetMode.TIMELINE else ActionBottomSheetMode.FILES)
        .show(childFragmentManager, ActionBottomSheetDialogFragment.TAG)

    /**
     * Tapping the spotlight does the same as tapping the add button.
     */
    override fun onSpotlightClicked(spotlight: SpotlightManager.Spotlight) = showAddSheet()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SECTION, currentIndex)
    }

    /**
     * It replaces the section even when index equals the current one. For example, 2 shows shares
     * under the tag "section2".
     */
    fun switchFragment(index: Int) {
        val fragment = when (index) {
            1 -> TrashFragment()
            2 -> SharesFragment()
            PHOTOS -> TimelineFragment()
            else -> AllFilesFragment()
        }
        currentIndex = index
        currentActiveFragment = fragment
        // The add button shows only for all files (0) and photos (3). view is null before
        // onCreateView, hence the null-aware calls.
        view?.findViewById<View>(R.id.smartdrive_add_button)?.visibility = if (index == 0 || index == PHOTOS) View.VISIBLE else View.GONE
        // commit is asynchronous, so the new section may not be attached yet when this returns.
        // The drawer's selection is updated only if the drawer fragment exists and has a view.
        childFragmentManager.beginTransaction().replace(R.id.smartdrive_section_container, fragment, "section$index").commit()
        (activity?.supportFragmentManager?.findFragmentByTag(NavigationDrawerFragment.TAG) as? NavigationDrawerFragment)
            ?.takeIf { it.view != null }?.setSelection(index)
    }

    override fun onClickBottomSheet(viewId: Int) {
        // Closes the sheet first; the cast assumes this tag only ever holds a DialogFragment.
        childFragmentManager.findFragmentByTag(ActionBottomSheetDialogFragment.TAG)?.let { (it as DialogFragment).dismiss() }
        // This is null for sections that are not explorers: a new folder then does nothing, and an
        // upload falls back to the system file picker.
        val viewModel = (currentActiveFragment as? ExplorerFragment)?.viewModel
        when (viewId) {
            R.id.menu_new_folder -> viewModel?.startCreateFolder()
            R.id.menu_upload_file -> if (viewModel != null) viewModel.startUpload() else filePicker.launch("*/*")
            R.id.menu_take_photo -> photoIntentLauncher.startPhotoFlow(this)
        }
    }

    override fun getFragment(): Fragment = this

    /**
     * On an account event, the active section resets its navigation if it can, then a
     * GenericAccountEvent is posted on the default EventBus.
     */
    override fun getAccountEventListener() = AccountUiEvents {
        (currentActiveFragment as? NavigationStateResetter)?.resetNavigationState()
        EventBus.getDefault().post(GenericAccountEvent())
    }

    /**
     * Returning false leaves every intent unhandled.
     */
    override fun handleIntent(activity: Activity?, intent: Intent): Boolean = false

    override fun getActionBarDrawerToggle(
        activity: AppCompatActivity,
        drawerLayout: DrawerLayout,
        toolbar: Toolbar,
        openRes: Int,
        closeRes: Int,
    ) = ModuleActionBarDrawerToggle(activity, drawerLayout, toolbar, openRes, closeRes)

    /**
     * Only a section that implements HostTabSelectionListener hears about the tab being selected.
     */
    override fun onTabSelected() {
        (currentActiveFragment as? HostTabSelectionListener)?.onThisTabSelected()
    }

    override fun onTabUnselected() = Unit

    override fun onBottomNavigationHidden() = Unit

    override fun onBottomNavigationShown() = Unit

    /**
     * Back goes first to the explorer's own navigation, then from any other section to all files;
     * only on all files with nothing left to go back does the host handle it. For example, back in
     * trash shows all files and returns true.
     */
    override fun onBackPressed(): Boolean {
        if ((currentActiveFragment as? ExplorerFragment)?.backPressed() == true) return true
        if (currentIndex == 0) return false
        switchFragment(0)
        return true
    }

    private companion object {
        const val KEY_SECTION = "section"
        /**
         * The index of the photos section, used by switchFragment, showAddSheet and the add
         * button's visibility.
         */
        const val PHOTOS = 3
    }
}
