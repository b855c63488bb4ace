/*
 * Checks features on two levels: enabled globally, or, for an account, enabled and also allowed
 * for that account. An unknown account id or a null account is never activated.
 */
package com.meltarix.portal.featuretoggle

import com.meltarix.portal.account.Account
import com.meltarix.portal.featuretoggle.features.FeatureProvider

class FeatureManager(private val featureProvider: FeatureProvider) {

    fun isFeatureEnabled(feature: FeatureEnum): Boolean = featureProvider.isEnabled(feature)

    fun isFeatureActivatedForAccount(accountId: Long, feature: FeatureEnum): Boolean =
        isFeatureActivatedForAccount(featureProvider.getAccount(accountId), feature)

    fun isFeatureActivatedForAccount(account: Account?, feature: FeatureEnum): Boolean =
        account != null && featureProvider.isEnabled(feature) && featureProvider.isAllowedForAccount(account, feature)
}
