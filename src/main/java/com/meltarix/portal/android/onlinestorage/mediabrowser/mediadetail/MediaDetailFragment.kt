/*
 * Shows the detail screen for one storage resource: a preview image, an editable description and
 * aspect rows for date, device, file, folder, share and location data. The fragment reads the
 * resource from its arguments in onCreate. In onViewCreated it binds views and builds the aspect
 * holders, then creates the view model, observes its LiveData streams and finally calls
 * initialize(resource). Clicks on aspect rows are forwarded to the view model, which answers with
 * events that the fragment turns into dialogs, activities or snackbars. A resulting resource
 * posted by the view model is kept in the arguments and set as the activity result, so it survives
 * recreation and reaches the caller.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowInsets
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.Target
import com.meltarix.portal.android.lib.rest.HeaderProvider
import com.meltarix.portal.android.lib.util.SoftwareKeyboardManager
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogFragment
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameError
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect.DateAspectViewHolder
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect.DeviceInfoAspectViewHolder
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect.FileInfoAspectViewHolder
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect.FolderAspectViewHolder
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect.LocationAspectViewHolder
import com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail.aspect.ShareInfoAspectViewHolder
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.glide.CachingGlideUrl
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResourceBasic
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ThumbnailUtils
import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.toResource
import com.meltarix.portal.android.onlinestorage.shares.ShareExpirityDecider
import com.meltarix.portal.android.onlinestorage.shares.ShareLabelsProvider
import com.meltarix.portal.android.onlinestorage.shares.detail.ShareDetailActivity
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import com.meltarix.portal.android.onlinestorage.utils.ExceptionHelper
import com.meltarix.portal.android.onlinestorage.utils.NetworkUtils
import com.meltarix.portal.android.onlinestorage.utils.ui.CloudSnackbar
import javax.inject.Inject
import timber.log.Timber

class MediaDetailFragment : Fragment() {

    /**
     * All injected fields are filled by the init block at construction time, so they are usable
     * from onCreate onwards.
     */
    @Inject
    internal lateinit var context: Context
    @Inject
    internal lateinit var mediaDetailViewModelFactory: MediaDetailViewModelFactory
    @Inject
    internal lateinit var tracker: Tracker
    @Inject
    internal lateinit var networkUtils: NetworkUtils
    @Inject
    internal lateinit var cloudSnackbar: CloudSnackbar
    @Inject
    internal lateinit var exceptionHelper: ExceptionHelper
    @Inject
    internal lateinit var shareExpirityDecider: ShareExpirityDecider
    @Inject
    internal lateinit var shareLabelsProvider: ShareLabelsProvider

    /**
     * Assigned only in initViewModel, after the view exists; onActivityResult and
     * onSaveInstanceState also read it, so they depend on that having run.
     */
    private lateinit var mediaDetailViewModel: MediaDetailViewModel
    /**
     * Set only by setResultingResource, from the parent of the resource the view model reports
     * back.
     */
    private var parentResourceId: String? = null
    /**
     * Starts as the "resource" argument and is replaced each time resourceLiveData delivers; the
     * current value is what initialize receives.
     */
    private lateinit var resource: Resource

    /**
     * Each aspect holder is created in initViewHolders with ctrAspects as its container, so
     * ctrAspects must be bound first.
     */
    private lateinit var folderAspectViewHolder: FolderAspectViewHolder
    private lateinit var fileInfoAspect: FileInfoAspectViewHolder
    private lateinit var deviceAspect: DeviceInfoAspectViewHolder
    private lateinit var dateAspect: DateAspectViewHolder
    private lateinit var shareDetailAspect: ShareInfoAspectViewHolder
    private lateinit var locationAspect: LocationAspectViewHolder

    private lateinit var ctrAspects: LinearLayout
    private lateinit var resourceDescription: EditText
    private lateinit var ivPreview: ImageView
    private lateinit var fragmentContainer: View
    private lateinit var btnHome: ImageView

    /**
     * Injection runs in the constructor, before any lifecycle callback.
     */
    init {
        ComponentProvider.getApplicationComponent().inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "resource" argument is required; newInstance always puts it, and the !! throws if
        // the fragment was created without it.
        resource = requireArguments().getParcelable("resource")!!
        // After recreation the new activity has no result set, so a saved resulting resource is
        // applied again to restore the activity result and the arguments.
        savedInstanceState?.let { bundle ->
            if (bundle.containsKey("resultingResource")) {
                val resultingResource: Resource? = bundle.getParcelable("resultingResource")
                setResultingResource(resultingResource!!)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.cloud_media_detail_fragment, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Share settings return through this request code whatever the resultCode is, so the view
        // model is told on every return, including cancel.
        if (requestCode == SHARE_SETTINGS_REQUEST_CODE) {
            mediaDetailViewModel.onShareSettingsCompleted()
        }
        // Only an OK result for request code 104 counts as a finished move; the target id comes
        // from the "EXTRA_MOVE_TARGET" extra and must be present.
        if (resultCode == Activity.RESULT_OK && requestCode == 104) {
            val targetResourceId = data!!.getStringExtra("EXTRA_MOVE_TARGET")
            mediaDetailViewModel.onMoveCompleted(targetResourceId!!)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The resulting resource lives in the arguments, where setResultingResource put it; it is
        // copied to the saved state and posted again to resourceLiveData.
        arguments?.let { bundle ->
            if (bundle.containsKey("resultingResource")) {
                val resultingResource: Resource? = bundle.getParcelable("resultingResource")
                outState.putParcelable("resultingResource", resultingResource)
                mediaDetailViewModel.resourceLiveData.postValue(resultingResource)
            }
        }
    }

    /**
     * Each click listener forwards to the view model or the share screen, so the holders
     * themselves hold no action logic.
     */
    private fun initViewHolders() {
        val layoutInflater = layoutInflater
        dateAspect = DateAspectViewHolder(layoutInflater, ctrAspects)
        fileInfoAspect = FileInfoAspectViewHolder(layoutInflater, ctrAspects, View.OnClickListener {
            mediaDetailViewModel.openRenameDialog()
        })
        deviceAspect = DeviceInfoAspectViewHolder(layoutInflater, ctrAspects)
        folderAspectViewHolder = FolderAspectViewHolder(layoutInflater, ctrAspects, View.OnClickListener {
            mediaDetailViewModel.onMoveClicked()
        })
        shareDetailAspect = ShareInfoAspectViewHolder(layoutInflater, ctrAspects, View.OnClickListener  {
            launchShareSettingsScreen()
        }, shareExpirityDecider, shareLabelsProvider)
        locationAspect = LocationAspectViewHolder(layoutInflater, ctrAspects)
    }

    private fun bindView(view: View) {
        ctrAspects = view.findViewById(R.id.ctrAspects)
        resourceDescription = view.findViewById(R.id.resource_description)
        ivPreview = view.findViewById(R.id.ivPreview)
        fragmentContainer = view.findViewById(R.id.root_of_imagedetail_fragment)
        btnHome = view.findViewById(R.id.btnHome)
        // The home button behaves exactly like the system back action.
        btnHome.setOnClickListener { requireActivity().onBackPressed() }
    }

    // Grows the preview and shifts the home button by the top system inset
    private fun handleInsets() {
        // The original preview height and button margin are captured once when the listener is
        // created, so every inset pass adds to the original values. Example: height 300 and top
        // inset 24 give 324 on each pass, never 348.
        ivPreview.setOnApplyWindowInsetsListener(object : View.OnApplyWindowInsetsListener {
            val originalImageHeight = ivPreview.layoutParams.height
            val originalButtonTopMargin: Int

            init {
                val layoutParams = btnHome.layoutParams as MarginLayoutParams
                originalButtonTopMargin = layoutParams.topMargin
            }

            override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
                val statusBarHeight = insets.systemWindowInsetTop
                ivPreview.layoutParams.height = originalImageHeight + statusBarHeight
                val layoutParams = btnHome.layoutParams as MarginLayoutParams
                layoutParams.setMargins(
                    layoutParams.leftMargin, originalButtonTopMargin + statusBarHeight,
                    layoutParams.rightMargin, layoutParams.bottomMargin
                )
                // Only the horizontal insets become container padding; the top inset is already
                // used by the preview height and the button margin.
                fragmentContainer.setPadding(
                    insets.systemWindowInsetLeft,
                    0,
                    insets.systemWindowInsetRight,
                    0
                )
                // The insets are consumed so views further down do not apply them a second time.
                return insets.consumeSystemWindowInsets()
            }
        })
    }

    /**
     * Order matters: views are bound before the holders that need ctrAspects, and the view model
     * is created last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView(view)
        initViewHolders()
        handleInsets()
        // populateResourceData's setText also fires this watcher, so the loaded description
        // reaches the view model as an edit as well.
        resourceDescription.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is reported as an empty description.
                val newDescription = s?.toString() ?: ""
                mediaDetailViewModel.onEditedDescription(newDescription)
            }
        })
        initViewModel()
    }

    private fun initViewModel() {
        // The view model is scoped to this fragment and is kept across configuration changes.
        mediaDetailViewModel = ViewModelProviders.of(this, mediaDetailViewModelFactory).get(MediaDetailViewModel::class.java)
        // Observers use viewLifecycleOwner, so they are removed when the view is destroyed and
        // added again on the next onViewCreated.
        mediaDetailViewModel.locationDataLiveData.observe(viewLifecycleOwner, Observer(this::updateLocationView))
        mediaDetailViewModel.dateLiveDate.observe(viewLifecycleOwner, Observer { timestamp -> dateAspect.update(timestamp) })
        mediaDetailViewModel.deviceDetailLiveData.observe(viewLifecycleOwner, Observer(this::updateDeviceInfo))
        mediaDetailViewModel.fileInfoLiveData.observe(viewLifecycleOwner, Observer { fileInfo ->
            fileInfoAspect.update(fileInfo)
        })
        mediaDetailViewModel.parentInfoLiveData.observe(viewLifecycleOwner, Observer { parentInfo: Resource ->
            folderAspectViewHolder.update(parentInfo)
        })
        mediaDetailViewModel.resourceLiveData.observe(viewLifecycleOwner, Observer(this::populateResourceData))
        mediaDetailViewModel.setResultingResourceLiveData.observe(viewLifecycleOwner, Observer(this::setResultingResource))
        mediaDetailViewModel.showMoveDialogLiveData.observe(viewLifecycleOwner, Observer(this::moveResource))
        // The rename dialog is a child fragment, shown under ResourceNameDialogFragment.TAG.
        mediaDetailViewModel.showRenameDialogLiveData.observe(viewLifecycleOwner, Observer { resource ->
            val dialog = ResourceNameDialogFragment.newRenameInstance(context, resource, "media_detail")
            dialog.show(childFragmentManager, ResourceNameDialogFragment.TAG)
        })
        mediaDetailViewModel.renameErrorLiveData.observe(viewLifecycleOwner, Observer(this::showRenameError))
        // Errors are passed to exceptionHelper together with the host activity and this fragment's
        // view.
        mediaDetailViewModel.error.observe(viewLifecycleOwner, Observer { exception ->
            val activity: Activity = activity as Activity
            exceptionHelper.handleException(activity, requireView(), exception, childFragmentManager)
        })
        // initialize is called after every observer is attached.
        mediaDetailViewModel.initialize(resource)
    }

    private fun launchShareSettingsScreen() {
        // Without an active connection the share screen is not opened and a snackbar is shown.
        if (networkUtils.hasActiveNetworkConnection()) {
            // The resource passed is the latest resourceLiveData value, which may be newer than
            // the one in the arguments.
            ShareDetailActivity.startShareDetailActivityForResult(
                this,
                mediaDetailViewModel.resourceLiveData.value,
                SHARE_SETTINGS_REQUEST_CODE
            )
        } else {
            cloudSnackbar.show(requireView(), R.string.cloud_no_internet_connection)
        }
    }

    private fun moveResource(it: ResourceBasic) {
        // The single resource is wrapped in a one-item list, and its current parent id is given as
        // the starting folder.
        TargetOperationActivity.startActivityForMove(
            this,
            arrayListOf(toResource(it)),
            it.parentResourceId
        )
    }

    private fun updateDeviceInfo(deviceInfo: DeviceInfo) {
        deviceAspect.update(deviceInfo)
    }

    override fun onResume() {
        super.onResume()
        tracker.callTracker(TrackerSection.PI_MEDIA_DETAIL)
    }

    /**
     * The resource is stored in three places: the activity result, the arguments (read by
     * onSaveInstanceState) and parentResourceId.
     */
    private fun setResultingResource(resource: Resource) {
        val returnIntent = Intent()
        returnIntent.putExtra("resultingResource", resource)
        requireActivity().setResult(Activity.RESULT_OK, returnIntent)
        requireArguments().putParcelable("resultingResource", resource)
        parentResourceId = resource.parentResourceId
    }

    private fun populateResourceData(resource: Resource) {
        this.resource = resource
        resourceDescription.setText(resource.description)
        // Puts the cursor at the end of the text; a null description gives position 0, and "abc"
        // gives 3.
        resourceDescription.setSelection(resource.description?.length ?: 0)
        loadNetworkThumbnail(resource)
        shareDetailAspect.update(resource)
    }

    private fun updateLocationView(locationData: LocationData) {
        locationAspect.update(locationData)
        val locationIntent = getLocationIntent(locationData)
        val packageManager = context.packageManager
        // The row is made clickable only when some installed activity can handle the geo intent;
        // otherwise no listener is set.
        val info = packageManager.queryIntentActivities(locationIntent, 0)
        if (!info.isEmpty()) {
            locationAspect.setOnClickListener(View.OnClickListener { startActivity(locationIntent) }, true)
        }
    }

    private fun getLocationIntent(locationData: LocationData): Intent {
        return Intent(Intent.ACTION_VIEW, GeoIntentUriProvider.getGeoUri(locationData))
    }

    private fun showRenameError(resourceNameError: ResourceNameError?) {
        SoftwareKeyboardManager.hideSoftwareKeyboard(activity)
        // Each known error shows its own snackbar; null or any other value is only logged.
        when (resourceNameError) {
            ResourceNameError.NAME_IS_EMPTY -> cloudSnackbar.show(requireView(), R.string.cloud_error_empty_name_not_allowed)
            ResourceNameError.NAME_TOO_LONG -> cloudSnackbar.show(requireView(), R.string.cloud_name_too_long)
            ResourceNameError.NAME_NOT_VALID -> cloudSnackbar.show(requireView(), R.string.cloud_name_not_valid)
            else -> Timber.e("Unknown error type: %s", resourceNameError)
        }
    }

    private fun loadNetworkThumbnail(resource: Resource) {
        // The thumbnail is requested at size 1920; a null URL is passed to load as null.
        val thumbnailUrl = ThumbnailUtils.buildThumbnailUrl(resource, 1920)
        Glide.with(this)
            .load(thumbnailUrl?.let {
                CachingGlideUrl(
                    HeaderProvider(requireContext()),
                    it,
                    1920)
            })
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(false)
            .override(Target.SIZE_ORIGINAL)
            .dontTransform()
            .into(ivPreview)
    }

    companion object {
        const val TAG = "MediaDetailFragment"
        /**
         * Matched in onActivityResult to tell the view model that share settings have closed.
         */
        private const val SHARE_SETTINGS_REQUEST_CODE = 963

        @JvmStatic
        fun newInstance(resource: Resource): Fragment {
            val data = Bundle()
            data.putParcelable("resource", resource)

            return MediaDetailFragment().apply {
                arguments = data
            }
        }

    }
}
