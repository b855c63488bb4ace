package com.meltarix.portal.ui.hostactivity

import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage
import com.meltarix.portal.modules.ModuleType

/** An attention message never stays longer than this (an epoch-millis cap: one week from now). */
val maxAttentionMessageExpirationTime: Long
    get() = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L

/** The module whose tab shows a message of this type. */
fun AttentionMessage.Type.toModuleType(): ModuleType = when (this) {
    AttentionMessage.Type.CLOUD -> ModuleType.CLOUD
    else -> ModuleType.MAIL
}

/** The type of the attention messages that a module's tab shows. */
fun ModuleType.toAttentionMessageType(): AttentionMessage.Type? = when (this) {
    ModuleType.MAIL -> AttentionMessage.Type.MAIL
    ModuleType.CLOUD -> AttentionMessage.Type.CLOUD
}
