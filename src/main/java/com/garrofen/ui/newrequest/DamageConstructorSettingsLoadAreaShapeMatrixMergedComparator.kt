/*
 * Sorts AreaShapePriceRow items in ascending minAreaMm2 order; arguments are cast from Any, so
 * other types throw ClassCastException.
 */
package com.garrofen.ui.newrequest

import java.util.Comparator

class DamageConstructorSettingsLoadAreaShapeMatrixMergedComparator<T> : Comparator<Any> {
    override fun compare(first: Any, second: Any): Int = compareValues((first as DamageConstructorSettings.AreaShapePriceRow).minAreaMm2,
        (second as DamageConstructorSettings.AreaShapePriceRow).minAreaMm2)
}
