/*
 * Lists the reasons a proposed resource name is rejected.
 */
package com.meltarix.portal.android.onlinestorage.fragment

enum class ResourceNameError {
    NAME_IS_EMPTY,
    NAME_TOO_LONG,
    NAME_NOT_VALID,
}
