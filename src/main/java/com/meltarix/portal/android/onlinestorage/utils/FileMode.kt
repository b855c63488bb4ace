/*
 * Three ways to handle a file: open it, use it as a target, or share it.
 */
package com.meltarix.portal.android.onlinestorage.utils

enum class FileMode {
    MODE_OPEN,

    MODE_TARGET_FILE,

    MODE_SHARE,
}
