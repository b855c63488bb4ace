package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import androidx.fragment.app.Fragment

/** The former folder browser of ResourceBrowserActivity; BrowserFragment took its place. */
abstract class ResourceBrowserFragment : Fragment() {
    /** Goes up one folder; false at the first one. */
    abstract fun goUp(): Boolean
}
