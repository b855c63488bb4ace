package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import androidx.fragment.app.Fragment

/** The former target-folder list of TargetOperationActivity; TargetOperationFragment took its place. */
abstract class TargetResourceListFragment : Fragment() {
    /** Goes up one folder; false at the first one. */
    abstract fun goUp(): Boolean
}
