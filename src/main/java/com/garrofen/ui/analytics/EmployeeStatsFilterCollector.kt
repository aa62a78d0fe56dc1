/*
 * Reshapes each emitted list of employee stats before passing it downstream. For an admin with a
 * non-empty team, it first merges team rows with outside rows. It then narrows the result to the
 * selected employee, if one is set. Role, team and own phone are read from the session again on
 * every emission, and any other case passes the list through.
 */
package com.garrofen.ui.analytics

import com.garrofen.data.dao.EmployeeStat
import com.garrofen.util.PhoneUtils
import com.garrofen.util.UserSession
import kotlinx.coroutines.flow.FlowCollector

class EmployeeStatsFilterCollector(
    private val collector: FlowCollector<List<EmployeeStat>>,
    private val model: AnalyticsViewModel,
    private val selectedEmployee: String?
) : FlowCollector<List<EmployeeStat>> {
    override suspend fun emit(value: List<EmployeeStat>) {
        var list = value

        // Аналитика админа по списку бригады:
        //  * показываем ВСЕХ участников бригады, даже с 0 заявок;
        //  * из остальных — только исполнителей ВНЕ бригады с непустым телефоном;
        //  * собственный телефон админа отдельной строкой не добавляется.
        // Итог сортируется по выручке по убыванию, затем по телефону.
        if (UserSession.getRole(model.app) == UserSession.Role.ADMIN) {
            val team = UserSession.getTeamMembers(model.app)
            if (team.isNotEmpty()) {
                // Keyed by normalized phone; if two stats normalize to the same key, the later one
                // overwrites the earlier, so each team member gets at most one row.
                val byPhone = LinkedHashMap<String, EmployeeStat>()
                list.forEach { s ->
                    val key = PhoneUtils.normalizeForCompare(s.assignedTo)
                    byPhone[key] = s
                }
                val canonicalIn = team.map { PhoneUtils.normalizeForCompare(it.phone) }.toSet()
                val teamRows = team.map { m ->
                    byPhone[PhoneUtils.normalizeForCompare(m.phone)]
                        ?: EmployeeStat(m.phone, 0, 0.0, 0, 0.0)
                }
                val ownPhone = UserSession.getPhone(model.app)
                val extraRows = list.filter {
                    it.assignedTo.isNotBlank()
                        && PhoneUtils.normalizeForCompare(it.assignedTo) !in canonicalIn
                        && !PhoneUtils.equalsPhone(it.assignedTo, ownPhone)
                }
                list = (teamRows + extraRows).sortedWith(
                    compareByDescending<EmployeeStat> { it.totalRevenue }.thenBy { it.assignedTo }
                )
            }
        }

        // Runs after the merge, so a selected team member with no requests still gets their zero
        // row.
        if (selectedEmployee != null) {
            list = list.filter { PhoneUtils.equalsPhone(it.assignedTo, selectedEmployee) }
        }
        collector.emit(list)
    }
}
