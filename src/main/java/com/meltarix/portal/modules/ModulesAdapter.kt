/*
 * Wraps one module API with its type, title string and icon for the host. Push requirements and
 * attention message calls are forwarded straight to the module.
 */
package com.meltarix.portal.modules

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage

class ModulesAdapter(
    val module: ModuleApi,
    private val moduleType: ModuleType,
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int,
) {
    fun getModuleType(): ModuleType = moduleType

    /**
     * This reads the module's push interface.
     */
    fun isFCMRequired(): Boolean = module.push.isFCMRequired

    /**
     * Returns whatever the module returns for this account, including null.
     */
    fun getAttentionMessage(hostAccount: HostAccount): AttentionMessage? = module.getAttentionMessage(hostAccount)

    fun onAttentionMessageDisplayed(id: Int) = module.onAttentionMessageDisplayed(id)
}
