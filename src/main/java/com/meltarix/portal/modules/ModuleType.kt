package com.meltarix.portal.modules

/** The modules that the host can carry. */
enum class ModuleType {
    MAIL,
    CLOUD,
}
