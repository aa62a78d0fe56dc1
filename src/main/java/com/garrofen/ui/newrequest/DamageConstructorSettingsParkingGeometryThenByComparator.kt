/*
 * Adds a tie-breaker to the thisBy comparator. When thisBy returns a nonzero result, that result
 * wins. When it returns 0, the ShapePriceRow items are ordered by ascending areaMm2. For example,
 * two rows with equal price and areas 50 and 20 put the area-20 row first.
 */
package com.garrofen.ui.newrequest

import java.util.Comparator

class DamageConstructorSettingsParkingGeometryThenByComparator<T>(private val thisBy: Comparator<Any>) : Comparator<Any> {
    override fun compare(first: Any, second: Any): Int {
        val previousCompare = thisBy.compare(first, second)
        return if (previousCompare != 0) previousCompare else compareValues((first as DamageConstructorSettings.ShapePriceRow).areaMm2,
            (second as DamageConstructorSettings.ShapePriceRow).areaMm2)
    }
}
