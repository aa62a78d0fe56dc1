package com.garrofen.ui.newrequest

import androidx.fragment.app.Fragment

class DamageSchemeFragment : Fragment() {

    private data class ParkingCalculation(
        val geometry: DamageConstructorSettings.GeometryMatrixResult,
        val basePrice: Int,
        val finalPrice: Int
    )

    private data class ZoneOption(
        val id: String,
        val title: String
    )

    /**
     * Every field has a default, so DamageDetail() yields a complete entry. copy() shares the
     * armatureWorks list, and equals/hashCode follow mutable fields, so mutating an entry breaks
     * set or map lookups.
     */
    data class DamageDetail(
        var type: String = "Парковочная",
        var size: String = "Мелкое (до 10 см)",
        var heightMm: Int = 0,
        var widthMm: Int = 0,
        var shapeOverride: String = "Авто",
        var quantity: Int = 1,
        var complexity: String = "Лёгкая — Плавная деформация",
        var material: String = "Сталь",
        var paintFinish: String = "Глянец",
        var itemUrgency: String = "Стандарт (1–2 дня)",
        var access: String = "Лёгкий",
        var onEdge: Boolean = false,
        var aluminum: Boolean = false,
        var glue: Boolean = false,
        var paintRisk: Boolean = false,
        var armatureWorks: MutableList<ArmatureSelection> = mutableListOf(),
        var comment: String = ""
    )

}
