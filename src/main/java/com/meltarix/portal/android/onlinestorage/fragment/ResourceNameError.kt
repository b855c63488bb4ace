package com.meltarix.portal.android.onlinestorage.fragment

/** Why a name typed for a file or folder is refused. */
enum class ResourceNameError {
    NAME_IS_EMPTY,
    NAME_TOO_LONG,
    NAME_NOT_VALID,
}
