/*
 * Shows a short toast with the formatted saved total, then goes back through the activity's back
 * dispatcher.
 */
package com.garrofen.ui.premium

import android.widget.Toast

class SaveConfirmed(
    private val fragment: RequestMatrixFragment,
    private val total: Int
) {
    fun run() {
        Toast.makeText(fragment.requireContext(), "Сохранено: ${fragment.formatMoney(total)}", Toast.LENGTH_SHORT).show()
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
    }
}
