/*
 * Sorts ShapePriceRow items by ascending price; arguments are cast from Any, so other types throw
 * ClassCastException.
 */
package com.garrofen.ui.newrequest

import java.util.Comparator

class DamageConstructorSettingsParkingGeometryComparator<T> : Comparator<Any> {
    override fun compare(first: Any, second: Any): Int = compareValues((first as DamageConstructorSettings.ShapePriceRow).price,
        (second as DamageConstructorSettings.ShapePriceRow).price)
}
