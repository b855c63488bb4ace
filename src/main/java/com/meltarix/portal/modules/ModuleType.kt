/*
 * The two module kinds a ModulesAdapter is tagged with.
 */
package com.meltarix.portal.modules

enum class ModuleType {
    MAIL,
    CLOUD,
}
