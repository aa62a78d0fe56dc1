/*
 * Passes the employee spinner's picked row to the view model as the phone at the same index.
 * phoneList is read through its Ref box at pick time, so a replaced list is seen.
 */
package com.garrofen.ui.newrequest

import android.view.View
import android.widget.AdapterView

import kotlin.jvm.internal.Ref

class EmployeeSpinnerListener(
    private val phoneList: Ref.ObjectRef<List<String>>,
    private val fragment: NewRequestFragment
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Positions past the end of the list are ignored instead of throwing.
        val phone = phoneList.element.getOrNull(position) ?: return
        fragment.viewModel.setAssignedEmployee(phone)
    }
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
