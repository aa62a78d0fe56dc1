/*
 * Runs the last onboarding step, where the user picks a fixed or hourly payment mode and saves it
 * to the server. Tapping a card records the choice in selectedMode and restyles both cards.
 * Tapping Finish validates the choice, sends the profile update and then stores the settings in
 * UserSession. It also marks onboarding complete and navigates home. If onboarding is no longer
 * pending, the screen is skipped and the user goes straight home.
 */
package com.garrofen.ui.auth

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.UpdateProfileRequest
import com.garrofen.data.api.safeApiCall
import com.garrofen.databinding.FragmentMasterOnboardingPaymentBinding
import com.garrofen.util.MasterOnboardingPreferences
import com.garrofen.util.UserSession
import kotlinx.coroutines.launch

class MasterOnboardingPaymentFragment : Fragment() {

    private var _binding: FragmentMasterOnboardingPaymentBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Stays null until a card is tapped, and savePaymentMode refuses to proceed while it is null.
     */
    private var selectedMode: String? = null

    private val api: ApiService by lazy {
        (requireActivity().application as PDRApplication).apiService
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMasterOnboardingPaymentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing left to set up for this user: go straight home.
        if (!MasterOnboardingPreferences.isPendingForCurrentUser(requireContext())) {
            navigateHome()
            return
        }

        binding.cardFixed.setOnClickListener { selectMode("fixed") }
        binding.cardHourly.setOnClickListener { selectMode("hourly") }
        binding.btnFinish.setOnClickListener { savePaymentMode() }
        binding.btnBack.setOnClickListener {
            // popBackStack returns false when there is nothing to pop, so the workshop screen is
            // then opened explicitly.
            if (!findNavController().popBackStack()) {
                findNavController().navigate(R.id.masterOnboardingWorkshopFragment)
            }
        }
    }

    private fun selectMode(mode: String) {
        selectedMode = mode
        binding.tvError.visibility = View.GONE
        binding.tilHourlyRate.error = null

        // Every style below derives from this one boolean, so the two cards, radios and the rate
        // field always show opposite states.
        val hourly = mode == "hourly"
        val orangeStroke = Color.parseColor("#FF5722")
        val outlineStroke = resolveThemeColor(com.google.android.material.R.attr.colorOutline)

        binding.radioFixed.isChecked = !hourly
        binding.radioHourly.isChecked = hourly
        binding.tilHourlyRate.visibility = if (hourly) View.VISIBLE else View.GONE

        // For example, at density 2.0 the selected card gets a 4 px stroke and the other card gets
        // 2 px.
        binding.cardFixed.strokeWidth = if (!hourly) dp(2) else dp(1)
        binding.cardHourly.strokeWidth = if (hourly) dp(2) else dp(1)
        binding.cardFixed.strokeColor = if (!hourly) orangeStroke else outlineStroke
        binding.cardHourly.strokeColor = if (hourly) orangeStroke else outlineStroke
        val surfaceColor = resolveThemeColor(com.google.android.material.R.attr.colorSurface)
        // withAlpha keeps the stroke's RGB and sets alpha 0x18, which is 24 of 255, producing a
        // faint tint behind the selected card.
        binding.cardFixed.setCardBackgroundColor(if (!hourly) withAlpha(orangeStroke, 0x18) else surfaceColor)
        binding.cardHourly.setCardBackgroundColor(if (hourly) withAlpha(orangeStroke, 0x18) else surfaceColor)
    }

    private fun savePaymentMode() {
        val mode = selectedMode ?: run {
            showError("Выберите режим оплаты")
            return
        }
        val rate = if (mode == "hourly") {
            // The comma is replaced so "1500,5" parses as 1500.5; empty or unparsable text yields
            // null.
            binding.etHourlyRate.text?.toString()?.trim()?.replace(',', '.')?.toDoubleOrNull()
        } else {
            0.0
        }
        // The check stops before any network call when the hourly rate is null, zero or negative;
        // fixed mode always sends a rate of 0.0.
        if (mode == "hourly" && (rate == null || rate <= 0)) {
            binding.tilHourlyRate.error = "Укажите ставку больше 0 ₽/час"
            binding.etHourlyRate.requestFocus()
            return
        }

        // Disables Finish, Back and both cards so a second request cannot start while one is in
        // flight.
        setLoading(true)
        // The view lifecycle scope cancels this coroutine when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = safeApiCall {
                api.updateProfile(
                    UpdateProfileRequest(
                        pricingMode = mode,
                        hourlyRateRub = rate ?: 0.0,
                    )
                )
            }
            when (result) {
                is ApiResult.Success -> {
                    // requireContext throws once the fragment is detached, so each branch bails
                    // out first.
                    if (!isAdded) return@launch
                    val user = result.data.user
                    // Values echoed by the server win; the values that were sent are used only
                    // when the response carries no user.
                    val savedMode = user?.pricingMode ?: mode
                    val savedRate = user?.hourlyRateRub ?: rate ?: 0.0
                    UserSession.savePricingSettings(requireContext(), savedMode, savedRate)
                    // Once this is set, a later onViewCreated sees nothing pending and goes
                    // straight home.
                    MasterOnboardingPreferences.complete(requireContext())
                    setLoading(false)
                    navigateHome()
                }
                is ApiResult.NoNetwork -> {
                    if (!isAdded) return@launch
                    setLoading(false)
                    // Nothing is stored locally on failure, so onboarding stays pending and the
                    // re-enabled button allows a retry.
                    showError("Нет соединения. Режим оплаты должен быть сохранён на сервере.")
                }
                is ApiResult.Error -> {
                    if (!isAdded) return@launch
                    setLoading(false)
                    showError("Не удалось сохранить режим оплаты: ${result.message}")
                }
            }
        }
    }

    private fun showError(message: String) {
        binding.tvError.text = message
        binding.tvError.visibility = View.VISIBLE
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    private fun setLoading(loading: Boolean) {
        binding.progressSave.visibility = if (loading) View.VISIBLE else View.GONE
        binding.btnFinish.isEnabled = !loading
        binding.btnBack.isEnabled = !loading
        binding.cardFixed.isEnabled = !loading
        binding.cardHourly.isEnabled = !loading
        binding.btnFinish.alpha = if (loading) 0.6f else 1f
    }

    private fun navigateHome() {
        // Popping inclusively up to nav_graph clears the whole back stack, so Back from home
        // cannot return to onboarding.
        findNavController().navigate(
            R.id.homeFragment,
            null,
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build(),
        )
    }

    private fun resolveThemeColor(attrResId: Int): Int {
        val typedValue = TypedValue()
        requireContext().theme.resolveAttribute(attrResId, typedValue, true)
        // A non-zero resourceId means the attribute points at a color resource; otherwise data
        // already holds the literal color.
        return if (typedValue.resourceId != 0) {
            ContextCompat.getColor(requireContext(), typedValue.resourceId)
        } else {
            typedValue.data
        }
    }

    private fun withAlpha(color: Int, alpha: Int): Int {
        // Alpha is clamped to 0..255 before it is combined with the original red, green and blue.
        return Color.argb(alpha.coerceIn(0, 255), Color.red(color), Color.green(color), Color.blue(color))
    }

    private fun dp(value: Int): Int {
        // The result is truncated toward zero, so at density 0.75 dp(1) becomes 0 px.
        return (value * resources.displayMetrics.density).toInt()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }
}
