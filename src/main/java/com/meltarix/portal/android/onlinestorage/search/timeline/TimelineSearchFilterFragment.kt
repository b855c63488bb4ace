/*
 * Shows a filter panel that slides in and out, with photo and video chips and two year spinners,
 * and links it to a TimelineSearchFilterViewModel. Taps on chips and spinner choices go to the
 * view model. The view model's year-range and search-params LiveData come back to fill the
 * spinners, set their selections and mark the chips. Whether the panel is shown starts from the
 * fragment arguments, is replaced by saved state on recreation and is stored again in
 * onSaveInstanceState. onCreate must inject before it builds the view model, and onViewCreated
 * binds the views before anything else touches them.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.chip.Chip
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline.SearchMediaType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline.TimelineSearchParams
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import javax.inject.Inject

/**
 * Fragment that displays the time line search dialog and the slidable search view.
 */
class TimelineSearchFilterFragment : Fragment() {

    /**
     * The visibility of this container is the one flag that toggleVisibility and
     * onSaveInstanceState read to decide whether the panel is shown.
     */
    internal lateinit var timelineSearchContainer: View
    private lateinit var timelineSearchBackground: View
    private lateinit var timelineSearchView: View
    private lateinit var chipPhotos: Chip
    private lateinit var chipVideos: Chip
    private lateinit var spinnerFrom: Spinner
    private lateinit var spinnerTo: Spinner

    @Inject
    internal lateinit var tracker: Tracker

    @Inject
    internal lateinit var timelineSearchResultsViewModelFactory: TimelineSearchFilterViewModelFactory

    private lateinit var viewModel: TimelineSearchFilterViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run first, because the factory used on the next statement is a lateinit field
        // filled by injection.
        ComponentProvider.getApplicationComponent().inject(this)

        viewModel = ViewModelProviders.of(
            this,
            timelineSearchResultsViewModelFactory
        ).get(TimelineSearchFilterViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.cloud_timeline_search_dialog_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
        // This falls back to visible when there are no arguments or the key is absent.
        prepareVisibility(arguments?.getBoolean(KEY_VISIBLE_BY_DEFAULT) ?: true)
        setupListeners()
        observeLiveData()
        // The saved bundle is passed on recreation, and the parameters stored by newInstance are
        // passed when they were supplied, otherwise null.
        viewModel.initialize(
            savedInstanceState,
            arguments?.getParcelable(
                KEY_EXTERNALY_SUPPLIED_SEARCH_PARAMS
            )
        )
    }

    private fun observeLiveData() {
        viewModel.yearRangeLiveData.observe(
            viewLifecycleOwner,
            Observer<ArrayList<Int>> { arrayYears ->
                setUpSpinnerData(
                    spinnerFrom,
                    arrayYears
                )
                setUpSpinnerData(
                    spinnerTo,
                    arrayYears
                )
                // Both adapters were just replaced, so the earlier selections are gone and are set
                // again from the current search parameters.
                setFromYearSelection(viewModel.timelineSearchParamsLiveData.value?.fromYear)
                setToYearSelection(viewModel.timelineSearchParamsLiveData.value?.toYear)
            }
        )
        // Each new parameter set moves both spinners to its years and marks the chip that matches
        // its media type.
        viewModel.timelineSearchParamsLiveData.observe(viewLifecycleOwner, Observer { searchParams ->
            setFromYearSelection(searchParams.fromYear)
            setToYearSelection(searchParams.toYear)
            updateButtonsUIState(searchParams.mType)
        })
    }

    private fun setFromYearSelection(fromYear: Int?) {
        fromYear?.let {
            // ArrayAdapter.getPosition returns -1 for a year that is not in the list.
            val fromPosition = (spinnerFrom.adapter as ArrayAdapter<Int>).getPosition(it)
            spinnerFrom.setSelection(fromPosition)
        }
    }

    private fun setToYearSelection(toYear: Int?) {

        toYear?.let {
            val toPosition = (spinnerTo.adapter as ArrayAdapter<Int>).getPosition(it)
            spinnerTo.setSelection(toPosition)
        } ?: run {
            if (spinnerTo.count > 0) {
                spinnerTo.setSelection(spinnerTo.count - 1)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (this::timelineSearchContainer.isInitialized) { // the dialog's view maybe wasn't created yet
            outState.putBoolean(
                KEY_SEARCH_VISIBLE,
                timelineSearchContainer.visibility == View.VISIBLE
            )
        }
        // The view model writes its own state into the same bundle before the superclass saves.
        viewModel.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        // This runs after onViewCreated, so on recreation the saved visibility overrides the
        // argument default. A missing key reads as false.
        savedInstanceState?.run {
            prepareVisibility(savedInstanceState.getBoolean(KEY_SEARCH_VISIBLE))
        }
        super.onViewStateRestored(savedInstanceState)
    }

    private fun prepareVisibility(visible: Boolean) {
        timelineSearchContainer.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        timelineSearchBackground.alpha = if (visible) 1F else 0F
        // This is posted so that the view has been laid out and its height is known. When hidden,
        // the view is moved up by its full height, so a height of 400 gives -400.
        timelineSearchView.post {
            timelineSearchView.translationY = if (visible) 0F else -timelineSearchView.height.toFloat()
        }
    }

    private fun initUI(view: View) {
        timelineSearchContainer = view.findViewById(R.id.timeline_search_container_layout)
        timelineSearchBackground = view.findViewById(R.id.timeline_search_background)
        timelineSearchView = view.findViewById(R.id.timeline_search_view)
        chipPhotos = view.findViewById(R.id.chip_photos)
        chipVideos = view.findViewById(R.id.chip_videos)
        spinnerFrom = view.findViewById(R.id.spinner_year_from)
        spinnerTo = view.findViewById(R.id.spinner_year_to)
    }

    private fun setUpSpinnerData(
        spinner: Spinner,
        arraySpinner: ArrayList<Int>
    ) {
        val adapter: ArrayAdapter<Int> = ArrayAdapter(
            requireContext(),
            R.layout.cloud_date_picker_list_item,
            arraySpinner
        )
        spinner.adapter = adapter
    }

    private fun setupListeners() {
        timelineSearchBackground.setOnClickListener {
            toggleVisibility()
        }
        timelineSearchView.setOnClickListener { /* swallow the clicks, the search view should not be clickable */ }
        chipPhotos.setOnClickListener {
            tracker.callTracker(TrackerSection.TIMELINE_FILTER_PHOTO_CLICKED)
            viewModel.togglePhotos()
        }
        chipVideos.setOnClickListener {
            tracker.callTracker(TrackerSection.TIMELINE_FILTER_VIDEO_CLICKED)
            viewModel.toggleVideos()
        }
        // Spinners also report selections made in code, so setSelection calls from the observers
        // reach the view model through these callbacks as well.
        spinnerFrom.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The adapter holds Int years, so the selected item is cast straight to the year.
                viewModel.fromYearSelected(spinnerFrom.selectedItem as Int)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // do nothing
            }
        }

        spinnerTo.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.toYearSelected(spinnerTo.selectedItem as Int)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // do nothing
            }
        }
    }

    /**
     * Shows or hides the search view with an animation.
     */
    fun toggleVisibility() {
        // When shown, the panel is hidden: the background fades to 0 and the view slides up by its
        // height over 200 ms. The container becomes GONE only when the slide ends.
        if (timelineSearchContainer.visibility == View.VISIBLE) {
            timelineSearchBackground.animate()
                .setDuration(200L)
                .alpha(0F)
            timelineSearchView.animate()
                .translationY(-timelineSearchView.height.toFloat())
                .setDuration(200L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        timelineSearchContainer.visibility = View.GONE
                    }
                })
        } else {
            // The container is made visible before animating, otherwise the fade and slide would
            // not be seen. setListener(null) clears the hide listener, because a
            // ViewPropertyAnimator keeps its listener, and that listener would set GONE again when
            // the show animation ends.
            timelineSearchContainer.visibility = View.VISIBLE
            timelineSearchBackground.animate()
                .setDuration(200L)
                .alpha(1F)
            timelineSearchView.animate()
                .translationYBy(-timelineSearchView.height.toFloat())
                .translationY(0F)
                .setDuration(200L)
                .setListener(null)
        }
    }

    private fun updateButtonsUIState(type: SearchMediaType?) {
        // At most one chip is selected. A null type or any other media type leaves both chips
        // unselected.
        chipPhotos.isSelected = type == SearchMediaType.PHOTOS
        chipVideos.isSelected = type == SearchMediaType.VIDEOS
    }

    companion object {

        private const val KEY_EXTERNALY_SUPPLIED_SEARCH_PARAMS = "KEY_EXTERNALY_SUPPLIED_SEARCH_PARAMS"
        private const val KEY_VISIBLE_BY_DEFAULT = "KEY_VISIBLE_BY_DEFAULT"
        private const val KEY_SEARCH_VISIBLE = "KEY_SEARCH_VISIBLE"
        const val TAG = "TimelineSearchDialogFragment"

        /**
         * Creates the dialog.
         * @param searchParams An optional object with the search parameters.
         * @param visibleByDefault true if the dialog must be visible after creation
         */
        fun newInstance(searchParams: TimelineSearchParams? = null, visibleByDefault: Boolean) =
            TimelineSearchFilterFragment().apply {
                // The parameters are stored only when they are non-null, so getParcelable yields
                // null otherwise. The visibility flag is always written, so the true fallback in
                // onViewCreated only applies when arguments are missing.
                arguments = Bundle().apply {
                    searchParams?.let {
                        putParcelable(KEY_EXTERNALY_SUPPLIED_SEARCH_PARAMS, it)
                    }
                    putBoolean(KEY_VISIBLE_BY_DEFAULT, visibleByDefault)
                }
            }
    }
}
