package com.garrofen.util

import com.garrofen.data.entity.RepairRequest
import com.garrofen.data.entity.RequestStatus
import java.util.Locale

/**
 * Сумма заявки для списков.
 */
object RequestCostDisplay {

    /**
     * Any fraction is dropped, not rounded, so 1234.9 shows as 1234. A comma used as the grouping
     * separator becomes a no-break space so the amount does not wrap.
     */
    fun money(value: Double): String =
        "%,d ₽".format(Locale("ru"), value.toLong()).replace(",", "\u00A0")

    fun listText(request: RepairRequest): String {
        // The pricing mode check ignores case and surrounding spaces, so " Hourly " counts as
        // hourly.
        val isHourly = request.pricingMode.trim().lowercase() == "hourly"
        val finalAmount = finalAmount(request)
        if (isHourly) {
            if (finalAmount != null) return money(finalAmount)
            val hourly = request.hourlyAmount.coerceAtLeast(0.0)
            return when {
                hourly > 0.0 -> money(hourly)
                request.hourlyRateRub > 0.0 -> "Почасовая: ${money(request.hourlyRateRub)}/час"
                else -> "Почасовая"
            }
        }
        // Without a final amount, the hail matrix total is taken off the estimate. For example,
        // 10000 minus 3000 gives 7000, and the result is never below zero.
        val base = finalAmount
            ?: (request.estimatedCost - request.hailMatrixAppliedTotal.coerceAtLeast(0.0)).coerceAtLeast(0.0)
        return if (base > 0.0) money(base) else "Цена не указана"
    }

    /**
     * Итог для списка/деталей.
     * При pending sync сначала берётся итог completion, затем actualCost заявки,
     * затем итог completion. Нулевая сумма учитывается только у выполненной/закрытой заявки.
     */
    fun finalAmount(
        request: RepairRequest,
        completionFinalAmount: Double? = null,
        completionNeedsSync: Boolean = false
    ): Double? {
        // Only a done or closed request accepts zero as its final amount. Otherwise zero means
        // unset and the next source is tried.
        val isDone = request.status == RequestStatus.DONE || request.status == RequestStatus.CLOSED
        // Pending sync: приоритет у итога completion
        if (completionNeedsSync && completionFinalAmount != null) {
            val srv = completionFinalAmount.takeIf { it > 0.0 || isDone }
            if (srv != null) return srv.coerceAtLeast(0.0)
        }
        // Итоговая сумма из основной записи заявки
        request.actualCost?.takeIf { it > 0.0 || isDone }?.let { return it.coerceAtLeast(0.0) }
        // Итог completion, если он известен
        return completionFinalAmount
            ?.takeIf { it > 0.0 || isDone }
            ?.coerceAtLeast(0.0)
    }
}
