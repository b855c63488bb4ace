/*
 * Holds the timeline filter's search parameters and the list of selectable years as LiveData.
 * initialize must run before these are read; it fills each value only if it is still unset, so a
 * repeated call keeps the current state. Every toggle or year choice goes through update, which
 * publishes the changed copy only when it differs from the current params. Params survive
 * recreation by being written in onSaveInstanceState and read back from the bundle passed to
 * initialize.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline.SearchMediaType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline.TimelineSearchParams

class TimelineSearchFilterViewModel(private val currentYear: Int) : ViewModel() {

    private val yearRange = MutableLiveData<ArrayList<Int>>()
    val yearRangeLiveData: LiveData<ArrayList<Int>> = yearRange
    private val timelineSearchParams = MutableLiveData<TimelineSearchParams>()
    val timelineSearchParamsLiveData: LiveData<TimelineSearchParams> = timelineSearchParams

    fun initialize(savedInstanceState: Bundle?, externallySuppliedParams: TimelineSearchParams?) {
        // Params are taken from saved state first, then from the externally supplied params, then
        // from the defaults.
        if (timelineSearchParams.value == null) {
            @Suppress("DEPRECATION")
            timelineSearchParams.value = savedInstanceState?.getParcelable(KEY_PARAMS) ?: externallySuppliedParams ?: TimelineSearchParams()
        }
        // Years run inclusive from FIRST_YEAR to currentYear. For example, a currentYear of 1995
        // gives [1990, 1991, 1992, 1993, 1994, 1995], six entries. A currentYear before 1990 gives
        // an empty list.
        if (yearRange.value == null) yearRange.value = ArrayList((FIRST_YEAR..currentYear).toList())
    }

    /**
     * Writes null if initialize has not run yet.
     */
    fun onSaveInstanceState(outState: Bundle) = outState.putParcelable(KEY_PARAMS, timelineSearchParams.value)

    /**
     * Choosing the active type again clears it to null; choosing it while videos are active
     * switches the type to photos.
     */
    fun togglePhotos() = update { copy(mType = if (mType == SearchMediaType.PHOTOS) null else SearchMediaType.PHOTOS) }

    fun toggleVideos() = update { copy(mType = if (mType == SearchMediaType.VIDEOS) null else SearchMediaType.VIDEOS) }

    /**
     * Pulls toYear up so the range never inverts. For example, from 1995 with toYear 1993 sets
     * toYear to 1995, and a null toYear stays null.
     */
    fun fromYearSelected(year: Int) = update { copy(fromYear = year, toYear = toYear?.coerceAtLeast(year)) }

    /**
     * Pushes fromYear down in the same way. For example, to 1992 with fromYear 1994 sets fromYear
     * to 1992.
     */
    fun toYearSelected(year: Int) = update { copy(toYear = year, fromYear = fromYear?.coerceAtMost(year)) }

    /**
     * Falls back to default params if none are set. Equal results are not posted, so observers
     * never get a repeat value from here.
     */
    private fun update(change: TimelineSearchParams.() -> TimelineSearchParams) {
        val params = timelineSearchParams.value ?: TimelineSearchParams()
        params.change().takeIf { it != params }?.let { timelineSearchParams.value = it }
    }

    companion object {
        const val FIRST_YEAR = 1990
        private const val KEY_PARAMS = "timeline_search_params"
    }
}
