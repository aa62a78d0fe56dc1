/*
 * Turns repair requests into one month's home-screen figures. Non-deleted requests are split into
 * a planned set, matched by scheduled month, and a done set, matched by completion month; counts
 * and sums are taken from these sets, with amounts from FinanceDocumentsRepository.
 */
package com.garrofen.ui.home

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import com.garrofen.data.repository.FinanceDocumentsRepository
import java.time.LocalDate
import java.time.YearMonth

/**
 * Расчёт статистики главного экрана за месяц.
 *
 * Планируемые заявки привязываются к месяцу даты выполнения работ `scheduledDate`,
 * выполненные — к месяцу завершения (`completedAt`, иначе `workCompletedAt`).
 */
object HomeMonthStatsCalculator {

    private val planStatuses = setOf(
        RequestStatus.PLANNED,
        RequestStatus.IN_PROGRESS,
        RequestStatus.PAUSED
    )

    private val doneStatuses = setOf(
        RequestStatus.DONE,
        RequestStatus.CLOSED
    )

    fun calculate(
        requests: List<RepairRequest>,
        monthDate: LocalDate
    ): HomeMonthStats {
        val selectedMonth = YearMonth.from(monthDate)

        val planned = requests.filter { request ->
            !request.isDeleted &&
                request.status in planStatuses &&
                monthOf(request.scheduledDate) == selectedMonth
        }

        val done = requests.filter { request ->
            !request.isDeleted &&
                request.status in doneStatuses &&
                (completionMonth(request) == selectedMonth)
        }

        // Clients are counted once each; ids of zero or below are skipped, so requests without a
        // client add to requestsCount but not clientsCount.
        return HomeMonthStats(
            clientsCount = planned
                .asSequence()
                .map { it.clientId }
                .filter { it > 0L }
                .distinct()
                .count(),
            requestsCount = planned.size,
            planAmount = planned.sumOf { currentPlanAmount(it) },
            inProgressCount = planned.count { it.status == RequestStatus.IN_PROGRESS },
            doneCount = done.size,
            earnedAmount = done.sumOf { FinanceDocumentsRepository.totalForRequest(it) }
        )
    }

    private fun completionMonth(request: RepairRequest): YearMonth? {
        // The completion date wins; workCompletedAt is used only when completedAt is missing or
        // unparseable, and a null result leaves the request out of done.
        return monthOf(request.completedAt) ?: monthOf(request.workCompletedAt)
    }

    /**
     * Для почасовых заявок, пока итоговая сумма по финансовым документам не больше нуля,
     * берём почасовую сумму заявки.
     */
    private fun currentPlanAmount(request: RepairRequest): Double {
        val finalAmount = FinanceDocumentsRepository.totalForRequest(request)
        return if (request.pricingMode.equals("hourly", ignoreCase = true) &&
            finalAmount <= 0.0 &&
            request.hourlyAmount > 0.0
        ) {
            request.hourlyAmount
        } else {
            finalAmount
        }
    }

    private fun monthOf(raw: String?): YearMonth? {
        // Strings that are blank or shorter than ten characters are rejected; a longer one is cut
        // to its first ten characters, so a date-time string yields its date's month, and a parse
        // failure returns null instead of throwing.
        if (raw.isNullOrBlank() || raw.length < 10) return null
        return runCatching {
            YearMonth.from(LocalDate.parse(raw.take(10)))
        }.getOrNull()
    }
}
