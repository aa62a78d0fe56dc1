package com.garrofen.ui.newrequest

import androidx.lifecycle.ViewModel
import com.garrofen.data.repository.PlanningCapacityPlan
import com.garrofen.data.repository.PlanningConflictInfo

/**
 * ViewModel для экрана создания и редактирования клиентской заявки.
 */
class NewRequestViewModel : ViewModel() {

    /**
     * Поля формы, для которых нужно показать ошибку обязательного заполнения.
     */
    enum class RequiredField {
        CLIENT,
        EMPLOYEE,
        SOURCE,
        SERVICE_TYPE,
        WORK_ITEMS,
        CAR_MAKE,
        DESCRIPTION,
        DATE,
        TIME,
        DURATION,
        COST
    }

    /**
     * Результат попытки сохранения заявки.
     */
    sealed class SaveResult {
        data class Success(val requestId: Long) : SaveResult()

        /**
         * Carries no payload, so the screen receives no cause for the failure and can only show a
         * generic error.
         */
        object Error : SaveResult()

        object ValidationError : SaveResult()

        data class InvalidSchedule(val message: String) : SaveResult()

        data class PlanningConflict(val conflicts: List<PlanningConflictInfo>) : SaveResult()

        data class CapacityWarning(val plan: PlanningCapacityPlan) : SaveResult()

        /**
         * Holds exactly one field, so each result reports a single missing field.
         */
        data class FieldRequired(val field: RequiredField) : SaveResult()
    }

}
