/*
 * An abstract Fragment whose subclasses each supply goUp, which answers the caller with a Boolean.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import androidx.fragment.app.Fragment

abstract class TargetResourceListFragment : Fragment() {
    abstract fun goUp(): Boolean
}
