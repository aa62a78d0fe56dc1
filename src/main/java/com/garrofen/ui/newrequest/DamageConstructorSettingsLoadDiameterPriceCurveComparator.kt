/*
 * Sorts DiameterPricePoint items in ascending diameterMm order; arguments are cast from Any, so
 * other types throw ClassCastException.
 */
package com.garrofen.ui.newrequest

import java.util.Comparator

class DamageConstructorSettingsLoadDiameterPriceCurveComparator<T> : Comparator<Any> {
    override fun compare(first: Any, second: Any): Int = compareValues((first as DamageConstructorPricing.DiameterPricePoint).diameterMm,
        (second as DamageConstructorPricing.DiameterPricePoint).diameterMm)
}
