package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

/** Messages of the in-app messaging library for the all-files list; the list shows none yet. */
class ResourceListPclHelper
