/*
 * Billing period kinds. Ordinal order is not length order: YEAR comes before MONTH_3.
 */
package com.meltarix.portal.android.inapppurchase.data

enum class PricingPeriod {
    WEEK,
    WEEKS_4,
    MONTH,
    YEAR,
    MONTH_3,
    MONTH_6,
}
