/*
 * Runs an onboarding step in which a master enters workshop requisites and an optional logo, sends
 * them to the server, stores the server's copy locally on success and then moves to the payment
 * step. When the view is created, the fragment leaves for home if onboarding is not pending for
 * the current user. Otherwise it prefills the form from the locally saved profile, if one exists.
 * Saving validates only the email, builds an UpdateWorkshopProfileRequest and calls the API in the
 * view lifecycle scope, while skipping marks the step done without sending anything.
 * selectedLogoPath is the state shared by the logo picker, the preview, the prefill and the
 * request.
 */
package com.garrofen.ui.auth

import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.UpdateWorkshopProfileRequest
import com.garrofen.data.api.safeApiCall
import com.garrofen.databinding.FragmentMasterOnboardingWorkshopBinding
import com.garrofen.util.MasterOnboardingPreferences
import com.garrofen.util.WorkshopProfile
import com.garrofen.util.WorkshopProfilePrefs
import java.io.File
import kotlinx.coroutines.launch

class MasterOnboardingWorkshopFragment : Fragment() {

    /**
     * Holds a value only between onCreateView and onDestroyView, and reading binding outside that
     * window throws.
     */
    private var _binding: FragmentMasterOnboardingWorkshopBinding? = null
    private val binding get() = _binding!!

    private val api: ApiService by lazy {
        (requireActivity().application as PDRApplication).apiService
    }

    /**
     * Path of the copied logo file, or empty for no logo. An empty path makes updateLogoPreview
     * hide the preview.
     */
    private var selectedLogoPath: String = ""

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment reaches STARTED. A null uri means the picker was cancelled, and isAdded skips
     * results that arrive after detach.
     */
    private val logoPickerLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri == null || !isAdded) return@registerForActivityResult
            // Any failure while copying becomes a toast showing the exception message or a
            // fallback text, and the previous selectedLogoPath stays unchanged.
            runCatching {
                WorkshopProfilePrefs.copyLogoFromUri(requireContext(), uri)
            }.onSuccess { path ->
                selectedLogoPath = path
                updateLogoPreview()
            }.onFailure { throwable ->
                Toast.makeText(
                    requireContext(),
                    throwable.message ?: "Не удалось добавить логотип",
                    Toast.LENGTH_LONG,
                ).show()
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMasterOnboardingWorkshopBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returns before any listener is attached, so a user without a pending onboarding never
        // interacts with this form.
        if (!MasterOnboardingPreferences.isPendingForCurrentUser(requireContext())) {
            navigateHome()
            return
        }

        // Prefills only when a profile was saved earlier, so a first visit keeps empty fields. The
        // prefill also restores the logo path.
        if (MasterOnboardingPreferences.isWorkshopProfileSaved(requireContext())) {
            fillFromLocalProfile()
        }

        binding.btnSkip.setOnClickListener {
            // false records the step as finished without requisites, while a successful save
            // passes true.
            MasterOnboardingPreferences.markWorkshopStepCompleted(requireContext(), false)
            navigatePayment()
        }

        binding.btnPickLogo.setOnClickListener {
            logoPickerLauncher.launch(WorkshopProfilePrefs.LOGO_ACCEPTED_MIME_TYPES)
        }

        binding.btnClearLogo.setOnClickListener {
            // Clearing only forgets the path, so the request is built from the empty path. Any
            // copied file is left in place.
            selectedLogoPath = ""
            updateLogoPreview()
        }

        binding.btnSaveContinue.setOnClickListener {
            saveWorkshopProfile()
        }
    }

    private fun fillFromLocalProfile() {
        val profile = WorkshopProfilePrefs.get(requireContext())
        binding.etLegalName.setText(WorkshopProfilePrefs.getLegalName(requireContext()))
        binding.etBrandName.setText(profile.name)
        binding.etInn.setText(profile.inn)
        binding.etOgrn.setText(profile.ogrn)
        binding.etAddress.setText(profile.address)
        binding.etPhone.setText(profile.phone)
        binding.etEmail.setText(WorkshopProfilePrefs.getEmail(requireContext()))
        binding.etBankDetails.setText(profile.bankDetails)
        binding.etStampText.setText(profile.stampText)
        binding.etVat.setText(profile.vatText)
        selectedLogoPath = profile.logoPath
        updateLogoPreview()
    }

    private fun saveWorkshopProfile() {
        clearErrors()

        val legalName = binding.etLegalName.text?.toString().orEmpty().trim()
        val brandName = binding.etBrandName.text?.toString().orEmpty().trim()
        val inn = binding.etInn.text?.toString().orEmpty().trim()
        val ogrn = binding.etOgrn.text?.toString().orEmpty().trim()
        val address = binding.etAddress.text?.toString().orEmpty().trim()
        val phone = binding.etPhone.text?.toString().orEmpty().trim()
        val email = binding.etEmail.text?.toString().orEmpty().trim().lowercase()
        val bankDetails = binding.etBankDetails.text?.toString().orEmpty().trim()
        val stampText = binding.etStampText.text?.toString().orEmpty().trim()
        val vatText = binding.etVat.text?.toString().orEmpty().trim()

        // Email is the only validated field. A blank value passes, and a malformed one shows an
        // error on tilEmail and returns before any request is made.
        if (email.isNotBlank() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.tilEmail.error = "Введите корректный email или оставьте поле пустым"
            binding.etEmail.requestFocus()
            return
        }

        val request = UpdateWorkshopProfileRequest(
            legalName = legalName,
            brandName = brandName,
            inn = inn,
            ogrn = ogrn,
            address = address,
            phone = phone,
            email = email,
            bankDetails = bankDetails,
            stampText = stampText,
            vatText = vatText,
            logoDataUrl = WorkshopProfilePrefs.logoDataUrl(selectedLogoPath),
            logoFileName = WorkshopProfilePrefs.logoFileName(selectedLogoPath),
        )

        // Disables both Save and Skip while the request is in flight, so neither can fire a second
        // time.
        setLoading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            // safeApiCall yields three outcomes. Each branch checks isAdded first, because the
            // response may arrive after the fragment is detached.
            when (val result = safeApiCall { api.updateWorkshopProfile(request) }) {
                is ApiResult.Success -> {
                    if (!isAdded) return@launch
                    val serverProfile = result.data.profile
                    // Falls back to the legal name when the server returns no brand. For example,
                    // brandName "" with legalName "Alpha LLC" stores the name "Alpha LLC".
                    val brand = serverProfile.brandName.ifBlank {
                        serverProfile.legalName
                    }
                    // Uses the locally typed VAT text when the server returns it blank.
                    val vat = serverProfile.vatText.ifBlank { vatText }
                    // The local copy takes its values from the server response rather than from
                    // the form, except logoPath, which stays the local file path.
                    WorkshopProfilePrefs.saveExtended(
                        requireContext(),
                        WorkshopProfile(
                            name = brand,
                            phone = serverProfile.phone,
                            address = serverProfile.address,
                            inn = serverProfile.inn,
                            ogrn = serverProfile.ogrn,
                            bankDetails = serverProfile.bankDetails,
                            stampText = serverProfile.stampText,
                            vatText = vat,
                            logoPath = selectedLogoPath,
                        ),
                        legalName = serverProfile.legalName,
                        email = serverProfile.email,
                    )
                    // The step is marked complete with true only on this success branch, after the
                    // local save call.
                    MasterOnboardingPreferences.markWorkshopStepCompleted(requireContext(), true)
                    setLoading(false)
                    navigatePayment()
                }
                is ApiResult.NoNetwork -> {
                    // Nothing is stored and the step is not marked, so the user stays on the form
                    // to retry or skip.
                    if (!isAdded) return@launch
                    setLoading(false)
                    Toast.makeText(
                        requireContext(),
                        "Нет соединения. Реквизиты не отправлены на сервер. Повторите сохранение или пропустите этот шаг.",
                        Toast.LENGTH_LONG,
                    ).show()
                }
                is ApiResult.Error -> {
                    if (!isAdded) return@launch
                    setLoading(false)
                    Toast.makeText(
                        requireContext(),
                        "Не удалось сохранить реквизиты: ${result.message}",
                        Toast.LENGTH_LONG,
                    ).show()
                }
            }
        }
    }

    private fun clearErrors() {
        binding.tilEmail.error = null
    }

    private fun updateLogoPreview() {
        // The preview shows only for a non-blank path whose file exists. A saved path whose file
        // is gone hides the preview but stays in selectedLogoPath and is still used in the
        // request.
        val file = selectedLogoPath.takeIf { it.isNotBlank() }?.let { File(it) }
        if (file != null && file.exists()) {
            binding.ivWorkshopLogoPreview.visibility = View.VISIBLE
            binding.ivWorkshopLogoPreview.setImageURI(Uri.fromFile(file))
        } else {
            binding.ivWorkshopLogoPreview.visibility = View.GONE
            // Drops the previously shown image so a cleared logo does not linger.
            binding.ivWorkshopLogoPreview.setImageDrawable(null)
        }
    }

    private fun setLoading(loading: Boolean) {
        // Dims the disabled buttons to alpha 0.6 and restores them to 1 when loading ends.
        binding.progressSave.visibility = if (loading) View.VISIBLE else View.GONE
        binding.btnSaveContinue.isEnabled = !loading
        binding.btnSkip.isEnabled = !loading
        binding.btnSaveContinue.alpha = if (loading) 0.6f else 1f
        binding.btnSkip.alpha = if (loading) 0.6f else 1f
    }

    private fun navigatePayment() {
        val destination = findNavController().currentDestination
        // Navigates only while this fragment is the current destination, so a second call, such as
        // a quick double tap, does not run the action from another destination, where
        // NavController would throw.
        if (destination?.id != R.id.masterOnboardingWorkshopFragment) return
        findNavController().navigate(
            R.id.action_master_onboarding_workshop_to_payment,
        )
    }

    private fun navigateHome() {
        // Pops up to the graph root inclusively, clearing the back stack so that Back from home
        // does not return to onboarding.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.nav_graph, true)
            .build()
        findNavController().navigate(R.id.homeFragment, null, navOptions)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy, because the fragment instance can outlive its view.
        _binding = null
    }
}
