/*
 * Maps ISO 8601 billing period strings to PricingPeriod, accepting equal spellings such as P1W and
 * P7D. Anything unlisted, P1M included, falls back to MONTH.
 */
package com.meltarix.portal.android.inapppurchase

import com.meltarix.portal.android.inapppurchase.data.PricingPeriod

object PeriodHelper {
    fun toPricingPeriod(subscriptionPeriod: String): PricingPeriod = when (subscriptionPeriod) {
        "P1W", "P7D" -> PricingPeriod.WEEK
        "P4W", "P28D" -> PricingPeriod.WEEKS_4
        "P3M" -> PricingPeriod.MONTH_3
        "P6M" -> PricingPeriod.MONTH_6
        "P1Y", "P12M" -> PricingPeriod.YEAR
        else -> PricingPeriod.MONTH
    }
}
