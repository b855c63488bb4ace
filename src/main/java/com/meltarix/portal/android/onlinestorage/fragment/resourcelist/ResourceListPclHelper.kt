/*
 * Declares an empty class with no members or behavior.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

class ResourceListPclHelper
