/*
 * Embeds a CarSchemeSvgView in a fragment that is configured only through its arguments.
 * newInstance writes the scheme mode, the body type and the initially selected zone ids into a
 * Bundle. onViewCreated reads them back, applies them to the view and restores the selection. Each
 * later selection change from the view is turned into a set of zone ids and passed to the callback
 * given to newInstance.
 */
package com.garrofen.ui.newrequest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garrofen.R

/**
 * Встраиваемый фрагмент с интерактивной SVG-схемой автомобиля.
 */
class CarSchemeViewFragment : Fragment() {

    /**
     * Set directly by newInstance rather than kept in the arguments.
     */
    private var onSelectionChanged: ((Set<String>) -> Unit)? = null
    /**
     * Assigned in onCreateView. It stays null if the layout has no view with that id.
     */
    private var schemeView: CarSchemeSvgView? = null

    override fun onCreateView(
        i: LayoutInflater,
        c: ViewGroup?,
        s: Bundle?
    ): View = i.inflate(R.layout.fragment_car_scheme_view, c, false)
        .also { schemeView = it.findViewById(R.id.car_scheme_svg) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the scheme view there is nothing to configure, so setup stops here.
        val sv = schemeView ?: return

        // Применяем режим и тип кузова
        val modeName = arguments?.getString("mode") ?: "TOP"
        // valueOf throws on a name that is not a constant, so a missing or unknown mode falls back
        // to TOP. The body type below falls back to SEDAN the same way.
        val mode = runCatching { CarSchemeSvgView.SchemeMode.valueOf(modeName) }.getOrDefault(CarSchemeSvgView.SchemeMode.TOP)
        sv.mode = mode

        val bodyName = arguments?.getString("body") ?: "SEDAN"
        val body = runCatching { CarSchemeSvgView.BodyType.valueOf(bodyName) }.getOrDefault(CarSchemeSvgView.BodyType.SEDAN)
        sv.bodyType = body

        // Восстанавливаем ранее выбранные зоны
        val restored = arguments?.getStringArray("ids")?.toSet() ?: emptySet()
        // The view's listener is assigned only after this call, so it is not yet in place while
        // the saved ids are restored.
        sv.restoreDamagedIds(restored)

        // Подписка на изменения
        sv.onSelectionChanged = { zones ->
            onSelectionChanged?.invoke(zones.map { it.id }.toSet())
        }
    }

    companion object {
        fun newInstance(
            mode: CarSchemeSvgView.SchemeMode,
            initialIds: Set<String>,
            bodyType: CarSchemeSvgView.BodyType = CarSchemeSvgView.BodyType.SEDAN,
            onSelectionChanged: (Set<String>) -> Unit
        ) = CarSchemeViewFragment().apply {
            arguments = Bundle().apply {
                putString("mode", mode.name)
                putString("body", bodyType.name)
                // The set is stored as an array and turned back into a set when read.
                putStringArray("ids", initialIds.toTypedArray())
            }
            this.onSelectionChanged = onSelectionChanged
        }
    }
}
