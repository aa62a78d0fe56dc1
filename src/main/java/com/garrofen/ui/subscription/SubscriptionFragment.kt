/*
 * Shows the subscription screen: the current plan line, a fixed feature comparison table, plan
 * cards loaded from the server, an extra-employee counter with a live total, an admin-only promo
 * code form and, for active team licenses, an employee add-on quote. onViewCreated wires the
 * buttons and starts the async loads; loadPlans fills plans and extraLimit and then renderPlans
 * builds the cards. Tapping a card runs selectPlan and then refresh, which shares the selected,
 * extra and cards state with confirmPay. Payment never happens in the app: both confirm dialogs
 * call openWebSubscription, which asks the server for a login link and opens it in a browser.
 */
package com.garrofen.ui.subscription

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiUser
import com.garrofen.data.api.BillingPlan
import com.garrofen.data.api.MobileWebLoginLinkRequest
import com.garrofen.data.api.PromoCodeRedeemRequest
import com.garrofen.databinding.FragmentSubscriptionBinding
import com.garrofen.util.LicenseManager
import com.garrofen.util.UserSession
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Saves the plan that the server reports for [user] in the session. */
internal fun savePlanFromServer(ctx: Context, user: ApiUser) {
    // The access flag wins when the server sends it; planActive is only the fallback when
    // accessActive is null.
    val proActive = user.accessActive ?: user.planActive
    // Team access counts as active when the server says so, or when the plan allows employees and
    // pro access is active. For example, teamActive false, maxEmployees 3 and proActive true give
    // true.
    val teamActive = user.teamActive || (user.maxEmployees > 0 && proActive)
    // Expiry prefers planExpiresAt over expiresAt, and the last argument prefers accessPlan over
    // plan, with the same null fallback as above.
    UserSession.savePlan(
        ctx, user.plan, proActive, user.maxEmployees,
        user.planExpiresAt ?: user.expiresAt, teamActive, user.trialActive,
        user.accessPlan ?: user.plan
    )
}

/**
 * Lets the user pick a plan, or buy extra employees, and hands payment off to the web cabinet.
 */
class SubscriptionFragment : Fragment() {

    /**
     * Set only between onCreateView and onDestroyView; async callbacks check it for null before
     * touching views.
     */
    private var _binding: FragmentSubscriptionBinding? = null
    /**
     * Throws if read while the view does not exist, so code that can run after onDestroyView must
     * test _binding first.
     */
    private val b get() = _binding!!

    /**
     * Holds the result of the last successful loadPlans and stays empty until then.
     */
    private var plans: List<BillingPlan> = emptyList()
    /**
     * Null until a card is tapped; refresh and confirmPay both handle the null case.
     */
    private var selected: BillingPlan? = null
    /**
     * Employees bought on top of those included in the plan; refresh resets it to 0 for non-team
     * plans.
     */
    private var extra = 0
    /**
     * Upper bound for both the plan counter and the add-on counter; it is 20 until loadPlans
     * replaces it with the server's extraEmployeeLimit.
     */
    private var extraLimit = 20
    /**
     * Cards keyed by plan id, rebuilt by renderPlans and used by selectPlan to move the highlight.
     */
    private val cards = mutableMapOf<String, MaterialCardView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSubscriptionBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        b.toolbar.setNavigationOnClickListener { findNavController().navigateUp() }

        b.tvCurrentPlan.text = currentPlanText()

        // Keeps extra within 0..extraLimit. The limit is read on each click, so a server value
        // that arrives later applies at once.
        b.btnMinus.setOnClickListener { if (extra > 0) { extra--; refresh() } }
        b.btnPlus.setOnClickListener { if (extra < extraLimit) { extra++; refresh() } }
        b.btnPay.setOnClickListener { confirmPay() }

        setupPromoCode()

        setupAddon()
        buildComparison()
        // Plans load last and asynchronously, so until they arrive refresh shows the 'choose a
        // plan' state and pay stays disabled.
        loadPlans()
    }

    private fun setupPromoCode() {
        // The role is read once here; the click listener captures this value rather than checking
        // the role again.
        val isAdmin = UserSession.getRole(requireContext()) == UserSession.Role.ADMIN
        b.etPromoCode.isEnabled = isAdmin
        b.btnApplyPromo.isEnabled = isAdmin
        b.tvPromoStatus.text = if (isAdmin) {
            "Подарочный срок прибавится после уже действующей подписки"
        } else {
            "Промокод может активировать только администратор мастерской"
        }
        b.btnApplyPromo.setOnClickListener {
            if (!isAdmin) return@setOnClickListener
            // Trims the code and uppercases it with Locale.ROOT, so " abc12 " is sent as "ABC12"
            // whatever the device locale.
            val code = b.etPromoCode.text?.toString().orEmpty().trim().uppercase(Locale.ROOT)
            if (code.isBlank()) {
                b.tilPromoCode.error = "Введите промокод"
                return@setOnClickListener
            }
            b.tilPromoCode.error = null
            // Disabling the button stops a second submission while a request is running; the
            // finally block turns it back on.
            b.btnApplyPromo.isEnabled = false
            b.btnApplyPromo.text = "Проверяем…"
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    val res = ApiClient.get(requireContext()).redeemPromoCode(PromoCodeRedeemRequest(code))
                    val body = res.body()
                    // Success needs both an HTTP 2xx and the body's own success flag.
                    if (res.isSuccessful && body?.success == true) {
                        // A reward of 0 employees is shown as 'no employees' rather than 'up to
                        // 0'.
                        val maxPart = if (body.rewardMaxEmployees > 0) {
                            " · сотрудников: до ${body.rewardMaxEmployees}"
                        } else {
                            " · без сотрудников"
                        }
                        val status = buildString {
                            append("Промокод активирован: +${body.rewardDays} дн.$maxPart")
                            body.giftStartsAt?.let { append("\nНачало подарка: ${formatPromoDateTime(it)}") }
                            body.giftExpiresAt?.let { append("\nОкончание: ${formatPromoDateTime(it)}") }
                        }
                        b.tvPromoStatus.text = status
                        b.etPromoCode.setText("")
                        // Fetches the user again so the current plan line shows the extended term.
                        refreshPlanFromServerAfterPromo()
                    } else {
                        // The message comes from the error body's JSON "error" field, then
                        // body.error, then a generic text. runCatching covers a body that is not
                        // valid JSON.
                        val error = runCatching {
                            JSONObject(res.errorBody()?.string().orEmpty()).optString("error")
                        }.getOrNull().orEmpty().ifBlank { body?.error.orEmpty() }.ifBlank { "Промокод не активирован" }
                        b.tvPromoStatus.text = error
                    }
                } catch (_: Exception) {
                    b.tvPromoStatus.text = "Нет связи с сервером. Промокод не активирован."
                } finally {
                    // The coroutine runs in the view lifecycle scope, so this finally block can
                    // run on cancellation after the binding has been cleared.
                    if (_binding != null) {
                        b.btnApplyPromo.text = "Активировать промокод"
                        b.btnApplyPromo.isEnabled = true
                    }
                }
            }
        }
    }

    /**
     * Gives up silently if there is no context, the call throws, the response is not 2xx or it has
     * no user. Otherwise it stores the plan and redraws the label if the view still exists.
     */
    private suspend fun refreshPlanFromServerAfterPromo() {
        val ctx = context ?: return
        val me = runCatching { ApiClient.get(ctx).getMe() }.getOrNull() ?: return
        if (!me.isSuccessful) return
        savePlanFromServer(ctx, me.body()?.user ?: return)
        if (_binding != null) b.tvCurrentPlan.text = currentPlanText()
    }

    /**
     * First tries an instant with a UTC 'Z' suffix, then a date-time with an offset, and renders
     * either one in the device time zone. If both parses fail it returns the text before 'T', or
     * the whole string when there is no 'T'.
     */
    private fun formatPromoDateTime(raw: String): String {
        return runCatching {
            DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm")
                .withZone(ZoneId.systemDefault())
                .format(Instant.parse(raw))
        }.recoverCatching {
            OffsetDateTime.parse(raw).atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm"))
        }.getOrElse { raw.substringBefore('T') }
    }

    private fun buildComparison() {
        // The last column is available for every feature
        val rows = listOf(
            "Заявки и клиенты" to true,
            "Календарь записей" to true,
            "Фото повреждений" to true,
            "Конструктор повреждений" to true,
            "Расходы и финансы" to true,
            "Аналитика и отчёты" to true,
            "PDF-акты" to true,
            "CSV/XLS-экспорт" to true,
            "Backup/экспорт данных" to true,
            "Команда сотрудников" to false,
            "Назначение исполнителей" to false,
            "Календарь занятости" to false
        )

        val ctx = requireContext()
        // Each row gives the name weight 3 and each mark weight 1, so the name takes three fifths
        // of the width. A 1px divider inset 16dp on each side follows every row.
        for ((name, included) in rows) {
            val row = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(40))
            }
            row.addView(TextView(ctx).apply {
                text = name; textSize = 13f
                setPadding(dp(16), 0, 0, 0)
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3f)
            })
            // The first mark column follows the row's flag, and the second column is always a
            // check.
            row.addView(comparisonMark(ctx, included))
            row.addView(comparisonMark(ctx, true))
            val divider = View(ctx).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
                (layoutParams as LinearLayout.LayoutParams).leftMargin = dp(16)
                (layoutParams as LinearLayout.LayoutParams).rightMargin = dp(16)
                setBackgroundColor(0x22888888)
            }
            b.compareContainer.addView(row)
            b.compareContainer.addView(divider)
        }
    }

    /**
     * A green check when on, a grey dash when off. Both take an equal weighted share of the row.
     */
    private fun comparisonMark(ctx: Context, on: Boolean): TextView {
        return TextView(ctx).apply {
            text = if (on) "✓" else "—"
            textSize = 15f
            gravity = Gravity.CENTER
            setTextColor(if (on) 0xFF2E9E5B.toInt() else 0xFF9AA0A6.toInt())
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        }
    }

    /**
     * The section is hidden, with no listeners wired, unless the team license is active when the
     * view is created.
     */
    private fun setupAddon() {
        val ctx = requireContext()
        if (!LicenseManager.isTeamActive(ctx)) {
            b.addonSection.visibility = View.GONE
            return
        }
        b.addonSection.visibility = View.VISIBLE
        b.btnAddonMinus.setOnClickListener { if (addonExtra > 0) { addonExtra--; refreshAddon() } }
        // Shares extraLimit with the main counter, so both have the same cap.
        b.btnAddonPlus.setOnClickListener { if (addonExtra < extraLimit) { addonExtra++; refreshAddon() } }
        b.btnAddonPay.setOnClickListener { confirmAddon() }
        refreshAddon()
    }

    // ── Допокупка сотрудников ─────────────────────────────────────────────────

    private var addonExtra = 0
    private var addonTotal = 0

    /**
     * A count of 0 sends no request and just disables the button. Any other count shows a
     * placeholder and keeps the button disabled until the quote arrives.
     */
    private fun refreshAddon() {
        b.tvAddonCount.text = addonExtra.toString()
        if (addonExtra == 0) {
            b.tvAddonTotal.text = "Выберите количество"
            b.btnAddonPay.isEnabled = false
            b.btnAddonPay.text = "Докупить"
            return
        }
        b.tvAddonTotal.text = "Расчёт…"
        b.btnAddonPay.isEnabled = false
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(requireContext()).getAddonQuote(addonExtra)
                val body = res.body()
                // The quote is refused when the call fails, the body is missing, or neither pro
                // nor team access is active.
                if (!res.isSuccessful || body == null || (!body.proActive && !body.teamActive)) {
                    b.tvAddonTotal.text = "Докупка доступна только при активной подписке"
                    b.btnAddonPay.isEnabled = false
                    return@launch
                }
                addonTotal = body.total
                b.tvAddonTotal.text = "Осталось дней: ${body.daysLeft} · Доплата: ${formatMoney(body.total)} ₽"
                b.btnAddonPay.text = "Докупить за ${formatMoney(body.total)} ₽"
                // The button only turns on for a positive surcharge, so a zero quote cannot be
                // confirmed.
                b.btnAddonPay.isEnabled = body.total > 0
            } catch (_: Exception) {
                b.tvAddonTotal.text = "Нет связи с сервером"
                b.btnAddonPay.isEnabled = false
            }
        }
    }

    /**
     * The dialog calls openWebSubscription with no arguments, so the default empty plan id and 0
     * extra employees are sent; the chosen count is not passed on.
     */
    private fun confirmAddon() {
        if (addonExtra < 1) {
            Toast.makeText(requireContext(), "Выберите количество сотрудников", Toast.LENGTH_SHORT).show()
            return
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Докупить сотрудников?")
            .setMessage(
                "Докупка сотрудников оплачивается в web-кабинете DentDesk.\n\n" +
                "Мы откроем безопасную ссылку входа. После оплаты вернитесь в приложение."
            )
            .setPositiveButton("Открыть оплату") { _, _ -> openWebSubscription() }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /**
     * On success it opens the server-made login link. A 403 or a 401 only shows a message. Any
     * other failure code, or an exception, shows a message and opens the cabinet address for
     * manual login.
     */
    private fun openWebSubscription(planId: String = "", extraEmployees: Int = 0) {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val res = ApiClient.get(requireContext()).createMobileWebLoginLink(
                    MobileWebLoginLinkRequest(planId, extraEmployees)
                )
                val url = res.body()?.url.orEmpty()
                if (res.isSuccessful && url.isNotBlank()) {
                    openBrowser(url)
                    return@launch
                }
                when (res.code()) {
                    403 -> Toast.makeText(requireContext(), "Оплата подписки доступна только администратору мастерской.", Toast.LENGTH_LONG).show()
                    401 -> Toast.makeText(requireContext(), "Сессия истекла. Войдите в приложение заново.", Toast.LENGTH_LONG).show()
                    else -> {
                        Toast.makeText(requireContext(), "Не удалось создать безопасную ссылку. Откроем web-кабинет для входа вручную.", Toast.LENGTH_LONG).show()
                        openBrowser("https://workshop-cabinet.example/app?open=subscription")
                    }
                }
            } catch (_: Exception) {
                Toast.makeText(requireContext(), "Нет связи с сервером. Откроем web-кабинет для входа вручную.", Toast.LENGTH_LONG).show()
                openBrowser("https://workshop-cabinet.example/app?open=subscription")
            }
        }
    }

    /**
     * startActivity throws when no app can handle the view intent; runCatching turns that into a
     * toast instead of a crash.
     */
    private fun openBrowser(url: String) {
        runCatching {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }.onFailure {
            Toast.makeText(requireContext(), "Не удалось открыть браузер. Откройте https://workshop-cabinet.example/app вручную.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * take(10) keeps only the first ten characters of the stored expiry, which cuts an ISO
     * date-time down to its date. The expiry suffix appears only while pro access is active.
     */
    private fun currentPlanText(): String {
        val ctx = requireContext()
        val expires = UserSession.getPlanExpiresAt(ctx)?.take(10)?.let { " до $it" }.orEmpty()
        return if (LicenseManager.isProActive(ctx)) {
            "Текущий тариф: ${UserSession.getPlanLabel(ctx)}$expires"
        } else {
            "Пробный период или подписка истекли"
        }
    }

    /**
     * On success the plans and the limit are replaced together and the cards are redrawn; on
     * failure only a toast is shown and the old cards stay.
     */
    private fun loadPlans() {
        lifecycleScope.launch {
            try {
                val res = ApiClient.get(requireContext()).getBillingPlans()
                val body = res.body()
                if (res.isSuccessful && body != null) {
                    plans = body.plans
                    extraLimit = body.extraEmployeeLimit
                    renderPlans()
                } else {
                    Toast.makeText(requireContext(), "Не удалось загрузить тарифы", Toast.LENGTH_SHORT).show()
                }
            } catch (_: Exception) {
                Toast.makeText(requireContext(), "Нет связи с сервером", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Clearing the container and the map first stops a reload from duplicating cards. The selected
     * plan is kept.
     */
    private fun renderPlans() {
        b.plansContainer.removeAllViews()
        cards.clear()
        val inflater = LayoutInflater.from(requireContext())
        for (plan in plans) {
            val card = inflater.inflate(R.layout.item_plan_card, b.plansContainer, false) as MaterialCardView
            card.findViewById<TextView>(R.id.tv_plan_title).text = plan.title
            card.findViewById<TextView>(R.id.tv_plan_sub).text = buildString {
                append(monthsText(plan.months))
                append(" · ")
                append(employeesText(plan))
                if (plan.giftMonths > 0) append(" · +${plan.giftMonths} мес. в подарок")
            }
            // The card shows only the base price; refresh adds the cost of extra employees.
            card.findViewById<TextView>(R.id.tv_plan_price).text = "${formatMoney(plan.basePrice)} ₽"
            card.findViewById<View>(R.id.badge_featured).visibility =
                if (plan.featured) View.VISIBLE else View.GONE
            card.setOnClickListener { selectPlan(plan) }
            cards[plan.id] = card
            b.plansContainer.addView(card)
        }
    }

    /**
     * The chosen card gets a 2dp blue stroke and every other card a 1dp grey one.
     */
    private fun selectPlan(plan: BillingPlan) {
        selected = plan
        val ctx = requireContext()
        for ((id, card) in cards) {
            val on = id == plan.id
            card.strokeWidth = dp(if (on) 2 else 1)
            card.setStrokeColor(ContextCompat.getColorStateList(
                ctx, if (on) R.color.pdr_blue else android.R.color.darker_gray
            ))
        }
        refresh()
    }

    /**
     * The total is the base price plus extra × extraPerMonth × months for team plans. For example,
     * 5000 + 2×300×3 = 6800. The headcount adds 1 for the admin, so 3 included plus 2 extra gives
     * 6.
     */
    private fun refresh() {
        b.tvExtraCount.text = extra.toString()
        val plan = selected ?: run {
            b.tvSummaryLine.text = "Выберите тариф"
            b.tvTotal.text = "—"
            b.btnPay.isEnabled = false
            return
        }
        val isTeam = isTeamPlan(plan)
        // Switching to a non-team plan drops any extras picked earlier, so they cannot carry over.
        if (!isTeam && extra != 0) extra = 0
        val total = plan.basePrice + if (isTeam) extra * plan.extraPerMonth * plan.months else 0
        val employees = if (isTeam) plan.includedEmployees + 1 + extra else 0
        b.btnMinus.isEnabled = isTeam
        b.btnPlus.isEnabled = isTeam
        b.tvExtraHint.text = if (isTeam) "сверх входящих в тариф" else "в Базовом тарифе сотрудники недоступны"
        b.tvSummaryLine.text = if (isTeam) {
            "${plan.title} · Админ + ${plan.includedEmployees}" + (if (extra > 0) " + $extra доп." else "") + " = $employees чел."
        } else {
            "${plan.title} · без сотрудников"
        }
        b.tvTotal.text = "${formatMoney(total)} ₽"
        b.btnPay.text = "Открыть оплату в web-кабинете"
        b.btnPay.isEnabled = true
    }

    /**
     * Recomputes the total the same way refresh does, and passes 0 extra employees for non-team
     * plans.
     */
    private fun confirmPay() {
        val plan = selected ?: run {
            Toast.makeText(requireContext(), "Выберите тариф", Toast.LENGTH_SHORT).show()
            return
        }
        val isTeam = isTeamPlan(plan)
        val selectedExtra = if (isTeam) extra else 0
        val total = plan.basePrice + selectedExtra * plan.extraPerMonth * plan.months
        val extraText = if (isTeam) ", доп. сотрудников: $selectedExtra" else ""
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Оформить подписку?")
            .setMessage(
                "Тариф «${plan.title}», ${monthsText(plan.months)}$extraText.\n" +
                        "К оплате: ${formatMoney(total)} ₽.\n\n" +
                        "Оплата откроется в web-кабинете DentDesk через ЮKassa. Автопродления нет."
            )
            .setPositiveButton("Открыть оплату") { _, _ -> openWebSubscription(plan.id, selectedExtra) }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /**
     * Only 1 and 12 get special wording; every other count is shown as 'N мес.'.
     */
    private fun monthsText(m: Int) = when (m) {
        1 -> "1 месяц"; 12 -> "1 год"; else -> "$m мес."
    }

    /**
     * Any one of these marks a plan as team: family "team", "team" anywhere in the id ignoring
     * case, or at least one included employee.
     */
    private fun isTeamPlan(plan: BillingPlan): Boolean {
        return plan.family == "team" ||
            plan.id.contains("team", ignoreCase = true) ||
            plan.includedEmployees > 0
    }

    private fun employeesText(plan: BillingPlan): String {
        return if (isTeamPlan(plan)) "${plan.includedEmployees} сотр. в тарифе" else "без сотрудников"
    }

    /**
     * "%,d" groups digits using the default locale, and the replace turns commas into spaces, so
     * 12345 becomes "12 345" where the locale groups with commas. Other grouping characters are
     * left as they are.
     */
    private fun formatMoney(v: Int) = String.format("%,d", v).replace(",", " ")

    /**
     * Converts dp to pixels and truncates; at density 2.75, 16dp becomes 44px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; code that may finish later checks _binding before using b.
        _binding = null
    }
}
