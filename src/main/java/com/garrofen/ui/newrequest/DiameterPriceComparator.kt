package com.garrofen.ui.newrequest

/** Orders diameter price points by ascending diameter. */
class DiameterPriceComparator : Comparator<DamageConstructorPricing.DiameterPricePoint> {
    /**
     * Equal diameters compare as 0, so their relative order depends on the sort used.
     */
    override fun compare(
        a: DamageConstructorPricing.DiameterPricePoint,
        b: DamageConstructorPricing.DiameterPricePoint
    ): Int = a.diameterMm.compareTo(b.diameterMm)
}
