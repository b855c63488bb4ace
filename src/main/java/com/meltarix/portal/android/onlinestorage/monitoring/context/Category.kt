package com.meltarix.portal.android.onlinestorage.monitoring.context

import com.fasterxml.jackson.annotation.JsonValue

/** What a monitoring entry is about. */
enum class Category(@get:JsonValue val value: String) {
    USAGE("usage"),
}
