/*
 * Builds NavigationManager instances, either from segments saved in a Bundle or from a single
 * start segment. It also makes segments for the root, the trash, a resource, or an id and name.
 * storeNavigationSegments writes the same key that restoreOrCreate and isRestorableFromBundle
 * read, so a path saved with it is found again.
 */
package com.meltarix.portal.android.onlinestorage.explorer.navigation

import android.os.Bundle
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition
import java.util.ArrayDeque

object NavigationManagerFactory {
    private const val KEY_SEGMENTS = "navigation_segments"

    fun restoreOrCreate(savedInstanceState: Bundle?, startSegment: NavigationSegment): NavigationManager {
        // The saved list is used only when the bundle holds the key. A fresh start with a null
        // bundle yields a path of just startSegment.
        val segments = if (savedInstanceState != null && isRestorableFromBundle(savedInstanceState)) {
            @Suppress("DEPRECATION")
            savedInstanceState.getParcelableArrayList<NavigationSegment>(KEY_SEGMENTS)!!
        } else {
            listOf(startSegment)
        }
        return NavigationManager(ArrayDeque(segments))
    }

    /**
     * Root and trash segments are container resources built from the ids in
     * SmartDriveCommunicator.getAliases(), with an empty name.
     */
    fun createRootSegment() = createSegment(SmartDriveCommunicator.getAliases().root, "")

    fun createTrashSegment() = createSegment(SmartDriveCommunicator.getAliases().trash, "")

    fun createSegment(resource: Resource, scrollPosition: ScrollPosition?) = NavigationSegment(resource, scrollPosition)

    fun createSegment(resourceId: String, name: String) = NavigationSegment(Resource.container(resourceId, name))

    fun isRestorableFromBundle(bundle: Bundle) = bundle.containsKey(KEY_SEGMENTS)

    fun storeNavigationSegments(bundle: Bundle, segments: Collection<NavigationSegment>) =
        bundle.putParcelableArrayList(KEY_SEGMENTS, ArrayList(segments))
}
