/*
 * Maps between attention-message types and module types, and gives the latest allowed expiration
 * time counted from now.
 */
package com.meltarix.portal.ui.hostactivity

import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage
import com.meltarix.portal.modules.ModuleType

/**
 * Computed on every read as now plus 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
 */
val maxAttentionMessageExpirationTime: Long
    get() = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000L

fun AttentionMessage.Type.toModuleType(): ModuleType = when (this) {
    // Every type other than CLOUD maps to MAIL.
    AttentionMessage.Type.CLOUD -> ModuleType.CLOUD
    else -> ModuleType.MAIL
}

fun ModuleType.toAttentionMessageType(): AttentionMessage.Type? = when (this) {
    ModuleType.MAIL -> AttentionMessage.Type.MAIL
    ModuleType.CLOUD -> AttentionMessage.Type.CLOUD
}
