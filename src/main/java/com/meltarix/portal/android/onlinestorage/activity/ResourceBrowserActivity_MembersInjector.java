/*
 * Static helpers that assign the tracker and the explorer provider into a resource browser
 * activity's fields, one call per field. Each plain assignment overwrites any earlier value, and
 * the class cannot be instantiated.
 */
package com.meltarix.portal.android.onlinestorage.activity;

import com.meltarix.portal.android.onlinestorage.fragment.navigation.ResourceExplorerProvider;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;

public final class ResourceBrowserActivity_MembersInjector {
    private ResourceBrowserActivity_MembersInjector() {
    }

    public static void injectTracker(ResourceBrowserActivity instance, Tracker tracker) {
        instance.tracker = tracker;
    }

    public static void injectResourceExplorerProvider(ResourceBrowserActivity instance, ResourceExplorerProvider provider) {
        instance.resourceExplorerProvider = provider;
    }
}
