/*
 * Builds the profile screen from values cached in UserSession: the user's name, role, avatar
 * initials and phone, the subscription and team state, an admin-only account card for saving and
 * confirming an email, help dialogs, and an admin row that uploads local data to the server.
 * onViewCreated wires every section once. onResume asks MainActivity to recheck the plan, then
 * re-runs the profile, account and sync sections, so values changed elsewhere show on return.
 * Network calls run in lifecycleScope through safeApiCall and yield an ApiResult, and the
 * coroutines here check _b before touching views, because onDestroyView clears it. The email card
 * keeps its state in three fields, which renderEmailStatus and refreshEmailButtons read to pick
 * the status text and which buttons are enabled.
 */
package com.garrofen.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.garrofen.MainActivity
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ResetRequestBody
import com.garrofen.data.api.safeApiCall
import com.garrofen.databinding.FragmentProfileBinding
import com.garrofen.util.AccessManager
import com.garrofen.util.DistributionUpdateHelper
import com.garrofen.util.LicenseManager
import com.garrofen.util.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Holds no long-lived data of its own beyond the binding and the email-card state; everything
 * shown is read again from UserSession, LicenseManager or the server each time a setup method
 * runs.
 */
class ProfileFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; coroutines that resume after a
     * suspension test it directly rather than going through b.
     */
    private var _b: FragmentProfileBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, so b must
     * never be reached from a callback that can outlive the view without first checking _b.
     */
    internal val b get() = _b!!

    /**
     * attachToRoot is false because the fragment manager adds the returned root to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentProfileBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each setup method reads its own inputs and sets its own views, so they do not depend on
        // one another's results; setupMigrationButton returns at once for anyone who is not an
        // admin.
        setupProfile()
        setupSubscription()
        setupAccount()
        setupActions()
        setupHelp()
        setupMigrationButton()
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.checkPlanFromServer()
        setupProfile()
        setupAccount()
        setupMigrationButton()
    }

    internal fun setupProfile() {
        val ctx = requireContext()
        val name = UserSession.getName(ctx)
        val phone = UserSession.getPhone(ctx)
        val role = UserSession.getRole(ctx)
        // Falls back from name to phone to a fixed placeholder, so title is never blank: an empty
        // name with phone set shows the phone.
        val title = name.ifBlank { phone.ifBlank { "Пользователь" } }
        b.tvProfileName.text = title
        b.tvAccountName.text = title
        b.tvProfileRole.text = when (role) {
            UserSession.Role.ADMIN    -> "Администратор"
            UserSession.Role.EMPLOYEE -> "Сотрудник"
            UserSession.Role.NONE     -> "Роль не выбрана"
        }
        b.tvProfilePhone.text = phone
        // Splits on single spaces, keeps the first two pieces and uppercases the first character
        // of each; a piece that is empty has no first character and is dropped, so a three-word
        // name gives two letters and a one-word name gives one.
        val initials = title.split(" ").take(2).mapNotNull { it.firstOrNull()?.uppercaseChar() }.joinToString("")
        // Initials can still come out blank, for example when the title starts with two spaces and
        // both leading pieces are empty, and the avatar then shows "?".
        b.tvAvatar.text = initials.ifBlank { "?" }
        // Re-assigning the listener on every call replaces the previous one, so repeated
        // setupProfile calls from onResume do not stack handlers.
        b.btnEditProfile.setOnClickListener { showEditNameDialog() }
    }

    private fun showEditNameDialog() {
        val ctx = requireContext()
        val input = TextInputEditText(ctx).apply {
            setText(UserSession.getName(ctx))
            hint = "Имя и фамилия"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
            setPadding(48, 32, 48, 16)
        }
        // The positive button is created with a null listener and given its real one in the show
        // listener below, because a listener passed to the builder would close the dialog even
        // when the name is blank.
        val dialog = MaterialAlertDialogBuilder(ctx)
            .setTitle("Редактировать профиль")
            .setView(input)
            .setPositiveButton("Сохранить", null)
            .setNegativeButton("Отмена", null)
            .create()
        dialog.setOnShowListener {
            // The button only exists once the dialog is shown, which is why it is looked up inside
            // setOnShowListener rather than right after create().
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                val newName = input.text?.toString()?.trim().orEmpty()
                if (newName.isBlank()) {
                    Toast.makeText(ctx, "Введите имя", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The dialog closes only after the name passes the blank check; an empty or
                // spaces-only entry keeps it open with a hint.
                dialog.dismiss()
                saveProfileName(newName)
            }
        }
        dialog.show()
    }

    private fun saveProfileName(newName: String) {
        // The application context is used inside the coroutine so the Toasts and the preference
        // write below do not need the fragment's view to be alive.
        val ctx = requireContext().applicationContext
        // Outside server mode the new name is only stored on the device and the screen is redrawn
        // at once.
        if (!UserSession.isServerMode(ctx)) {
            saveProfileNameLocally(ctx, newName)
            setupProfile()
            Toast.makeText(requireContext(), "Имя обновлено", Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(requireContext(), "Сохраняем имя...", Toast.LENGTH_SHORT).show()
        lifecycleScope.launch {
            // The local copy is written only after the server accepts the name, so a failed
            // request leaves the stored name unchanged.
            val result = safeApiCall { updateProfileName(ApiClient.get(ctx), newName) }
            if (result is ApiResult.Success) {
                saveProfileNameLocally(ctx, newName)
                if (_b != null) setupProfile()
                Toast.makeText(ctx, "Имя обновлено", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(ctx, "Не удалось сохранить имя", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * apply() writes to disk in the background, but later reads of the same preferences in this
     * process see the new value immediately, which is what lets setupProfile pick it up right
     * away.
     */
    internal fun saveProfileNameLocally(ctx: Context, newName: String) {
        ctx.getSharedPreferences("pdr_session", Context.MODE_PRIVATE)
            .edit().putString("user_name", newName).apply()
    }

    private fun setupSubscription() {
        val ctx = requireContext()
        val role = UserSession.getRole(ctx)
        val proActive = LicenseManager.isProActive(ctx)

        // The team row and its listener appear only for an admin with an active team license;
        // otherwise the listener is cleared so a hidden row cannot navigate.
        val teamVisible = role == UserSession.Role.ADMIN && LicenseManager.isTeamActive(ctx)
        b.dividerTeam.isVisible = teamVisible
        b.btnManageTeam.isVisible = teamVisible
        if (teamVisible) {
            b.btnManageTeam.setOnClickListener {
                findNavController().navigate(R.id.teamFragment)
            }
        } else {
            b.btnManageTeam.setOnClickListener(null)
        }

        // Employees get fixed text and no manage button, and the early return skips the plan
        // details and the listener at the end entirely.
        if (role == UserSession.Role.EMPLOYEE) {
            b.tvProStatus.text = "Командный тариф активен"
            b.tvProExpiry.text = "Включён Администратором"
            b.btnManagePro.isVisible = false
            return
        }

        b.btnManagePro.isVisible = true
        if (proActive) {
            b.tvProStatus.isVisible = true
            b.tvProExpiry.isVisible = true
            b.tvProStatus.text = UserSession.getPlanLabel(ctx)
            // A value of 0 or less leaves the employee count out of the line, see
            // buildSubscriptionLine.
            val maxEmployees = UserSession.getMaxEmployees(ctx)
            val expires = UserSession.getPlanExpiresAt(ctx)
            // A null expiry yields an empty string; otherwise the ISO date is reformatted and
            // prefixed, for example a value starting YYYY-MM-DD becomes the prefix followed by
            // DD.MM.YYYY.
            val expiresStr = expires?.let { "до ${formatPlanDate(it)}" }.orEmpty()
            // The line is first drawn from the locally cached team list so something shows without
            // waiting for the network.
            val totalTeam = UserSession.getTeamMembers(ctx).size
            b.tvProExpiry.text = buildSubscriptionLine(expiresStr, totalTeam, maxEmployees)
            // In server mode with team access the count is refined from the server, counting only
            // members whose isActive is true, and the text is replaced only when that count
            // differs from the local one.
            if (UserSession.isServerMode(ctx) && UserSession.hasTeamAccess(ctx)) {
                // Уточняем число сотрудников по данным сервера
                lifecycleScope.launch {
                    val result = safeApiCall { setupSubscriptionResult(ctx) }
                    if (result is ApiResult.Success && _b != null) {
                        val serverTotal = result.data.members.count { it.isActive }
                        if (serverTotal != totalTeam) {
                            b.tvProExpiry.text = buildSubscriptionLine(expiresStr, serverTotal, maxEmployees)
                        }
                    }
                }
            }
        } else {
            b.tvProStatus.isVisible = true
            b.tvProExpiry.isVisible = true
            b.tvProStatus.text = "Подписка неактивна"
            b.tvProExpiry.text = "Выберите тариф, чтобы продолжить работу"
        }

        b.btnManagePro.setOnClickListener { findNavController().navigate(R.id.subscriptionFragment) }
    }

    /**
     * Joins the present parts with " · ": expiresStr empty, teamTotal 3 and maxEmployees 5 give
     * only the employee part "3/5"; with no expiry and maxEmployees 0 the list is empty and the
     * generic active-license text is returned.
     */
    internal fun buildSubscriptionLine(expiresStr: String, teamTotal: Int, maxEmployees: Int): String {
        val parts = mutableListOf<String>()
        if (expiresStr.isNotBlank()) parts += "Активна $expiresStr"
        if (maxEmployees > 0) parts += "Сотрудников $teamTotal/$maxEmployees"
        return parts.joinToString(" · ").ifEmpty { "Лицензия активна" }
    }

    /**
     * Keeps the first 10 characters and splits on "-"; exactly three pieces are reversed and
     * joined with dots, while any other shape returns those 10 characters unchanged.
     */
    private fun formatPlanDate(iso: String): String {
        return try {
            val parts = iso.take(10).split("-")
            if (parts.size == 3) "${parts[2]}.${parts[1]}.${parts[0]}" else iso.take(10)
        } catch (_: Exception) {
            iso.take(10)
        }
    }

    // ── Аккаунт ──────────────────────────────────────────────────────────
    internal var accountEmailSaved: String = ""
    /**
     * Whether accountEmailSaved has been confirmed; only meaningful together with that address,
     * see isCurrentSavedEmailVerified.
     */
    internal var accountEmailVerified: Boolean = false
    /**
     * True while an email request is running; refreshEmailButtons disables every email control
     * while it is set.
     */
    private var accountEmailLoading = false

    /**
     * The profile-edit row is shown to every role, while email, password and sync rows and their
     * dividers are shown only to admins.
     */
    internal fun setupAccount() {
        val ctx = requireContext()
        val isAdmin = UserSession.getRole(ctx) == UserSession.Role.ADMIN
        b.cardAccount.isVisible = true
        b.tvAccountTitle.isVisible = true
        b.rowProfileEdit.isVisible = true
        b.dividerProfileEdit.isVisible = isAdmin
        b.rowEmail.isVisible = isAdmin
        b.dividerEmail.isVisible = isAdmin
        b.rowAccountPassword.isVisible = isAdmin
        b.dividerAccountPassword.isVisible = isAdmin
        b.rowSync.isVisible = isAdmin

        if (isAdmin) {
            setupEmailAccount()
            // For non-admins the listener is removed as well as the row hidden, so the role check
            // also holds if the row were made visible.
            b.rowAccountPassword.setOnClickListener { showAdminPasswordRequest() }
        } else {
            b.rowAccountPassword.setOnClickListener(null)
        }
    }

    /**
     * Wires the three email buttons, seeds state from the cached values, draws the card, then in
     * server mode refreshes state from the server; outside server mode all controls stay disabled.
     */
    private fun setupEmailAccount() {
        val ctx = requireContext()
        b.btnSaveEmail.setOnClickListener { saveAccountEmail() }
        b.btnRequestEmailCode.setOnClickListener { requestAccountEmailCode() }
        b.btnVerifyEmailCode.setOnClickListener { verifyAccountEmailCode() }

        val saved = UserSession.getAccountEmail(ctx)
        accountEmailSaved = saved
        accountEmailVerified = UserSession.isAccountEmailVerified(ctx)
        // The field is filled only when empty, so text the user typed survives the re-run that
        // happens on every onResume.
        if (saved.isNotBlank() && b.etAccountEmail.text.isNullOrBlank()) {
            b.etAccountEmail.setText(saved)
        }
        // Called on every setupAccount, so it must guard against adding the same watchers twice.
        attachEmailTextWatchersOnce()
        renderEmailStatus()
        refreshEmailButtons()

        if (!UserSession.isServerMode(ctx)) {
            b.tvEmailStatus.text = "Доступно после входа через сервер"
            accountEmailLoading = false
            // accountEmailLoading is reset here so a later refresh does not see a stale loading
            // flag from an earlier server-mode run.
            refreshEmailButtons(forceDisable = true)
            return
        }

        lifecycleScope.launch {
            setEmailLoading(true)
            val result = safeApiCall { setupEmailAccountStatusResult(ctx) }
            // If the view was destroyed while waiting, nothing is updated, including the loading
            // flag and the cache.
            if (_b == null) return@launch
            if (result is ApiResult.Success) {
                // A null email from the server is stored as an empty string, which the status text
                // treats as "no email".
                val serverEmail = result.data.email.orEmpty()
                accountEmailSaved = serverEmail
                accountEmailVerified = result.data.emailVerified
                UserSession.saveAccountEmail(ctx, serverEmail)
                UserSession.saveAccountEmailVerified(ctx, result.data.emailVerified)
                // The server address replaces the field only when the field is empty or still
                // holds the cached value read before the request, so an address the user started
                // editing is not overwritten.
                if (serverEmail.isNotBlank() &&
                    (b.etAccountEmail.text.isNullOrBlank() || currentEmailInput() == saved)
                ) {
                    b.etAccountEmail.setText(serverEmail)
                }
            }
            setEmailLoading(false)
            renderEmailStatus()
        }
    }

    /**
     * The boolean tag, keyed by each field's own id, records that a watcher is already attached;
     * the tag lives on the view, so a recreated view starts untagged and gets fresh watchers.
     */
    private fun attachEmailTextWatchersOnce() {
        // Тег поля отмечает, что слушатель уже добавлен
        val alreadyEmail = b.etAccountEmail.getTag(R.id.et_account_email) as? Boolean ?: false
        if (!alreadyEmail) {
            b.etAccountEmail.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Outside server mode the email watcher does nothing, which keeps the controls
                    // in the disabled state set by setupEmailAccount.
                    if (!UserSession.isServerMode(requireContext())) return
                    renderEmailStatus(); refreshEmailButtons()
                }
                override fun afterTextChanged(s: Editable?) = Unit
            })
            b.etAccountEmail.setTag(R.id.et_account_email, true)
        }
        val alreadyCode = b.etEmailCode.getTag(R.id.et_email_code) as? Boolean ?: false
        if (!alreadyCode) {
            b.etEmailCode.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                // The code watcher passes forceDisable outside server mode, so typing a code never
                // re-enables the controls there.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                    refreshEmailButtons(forceDisable = !UserSession.isServerMode(requireContext()))
                override fun afterTextChanged(s: Editable?) = Unit
            })
            b.etEmailCode.setTag(R.id.et_email_code, true)
        }
    }

    /**
     * Trims and lowercases with Locale.ROOT; every comparison with accountEmailSaved goes through
     * this, so case and surrounding spaces in the field do not count as a change.
     */
    internal fun currentEmailInput(): String =
        b.etAccountEmail.text?.toString().orEmpty().trim().lowercase(Locale.ROOT)

    private fun isCurrentEmailValid(): Boolean {
        val v = currentEmailInput()
        // Both the blank check and Android's EMAIL_ADDRESS pattern must pass.
        return v.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(v).matches()
    }

    /**
     * True only when the field holds exactly the saved address and that address is flagged
     * verified; any edit to the field makes it false.
     */
    private fun isCurrentSavedEmailVerified(): Boolean =
        currentEmailInput().let { inp -> inp.isNotBlank() && inp == accountEmailSaved && accountEmailVerified }

    /**
     * The branches are checked in order: a blank field falls back to describing the saved address,
     * then an invalid entry, then a verified match, then an unverified match, then a changed
     * address; with a saved unverified address and a different valid entry the text asks to save
     * the new one.
     */
    internal fun renderEmailStatus() {
        val input = currentEmailInput()
        val valid = isCurrentEmailValid()
        val verified = isCurrentSavedEmailVerified()
        val text = when {
            input.isBlank() && accountEmailSaved.isNotBlank() && accountEmailVerified -> "Email подтверждён: $accountEmailSaved"
            input.isBlank() && accountEmailSaved.isNotBlank()                         -> "Email не подтверждён: $accountEmailSaved"
            input.isBlank()                                                           -> "Email не указан"
            !valid                                                                    -> "Введите корректный email"
            verified                                                                  -> "Email подтверждён: $input"
            accountEmailSaved.isNotBlank() && input == accountEmailSaved              -> "Email не подтверждён: $input"
            accountEmailSaved.isNotBlank()                                            -> "Email изменён — сохраните новый адрес"
            else                                                                      -> "Email не сохранён"
        }
        b.tvEmailStatus.text = text
    }

    /**
     * Save needs a valid entry that is new or not yet verified; requesting a code needs a valid
     * unverified entry; verifying also needs a non-blank code; the code field is open whenever the
     * entry is not verified. With a verified saved address left unchanged, all four are disabled.
     */
    internal fun refreshEmailButtons(forceDisable: Boolean = false) {
        if (forceDisable) {
            b.btnSaveEmail.isEnabled = false
            b.btnRequestEmailCode.isEnabled = false
            b.btnVerifyEmailCode.isEnabled = false
            b.etEmailCode.isEnabled = false
            return
        }
        val valid        = isCurrentEmailValid()
        val code         = b.etEmailCode.text?.toString().orEmpty().trim()
        val verified     = isCurrentSavedEmailVerified()
        val emailChanged = currentEmailInput() != accountEmailSaved

        b.btnSaveEmail.isEnabled        = !accountEmailLoading && valid && (emailChanged || !verified)
        b.btnRequestEmailCode.isEnabled = !accountEmailLoading && valid && !verified
        b.btnVerifyEmailCode.isEnabled  = !accountEmailLoading && valid && code.isNotBlank() && !verified
        b.etEmailCode.isEnabled         = !accountEmailLoading && !verified
    }

    /**
     * Setting the flag and redrawing together keeps the buttons in step with any request that
     * starts or ends.
     */
    internal fun setEmailLoading(loading: Boolean) { accountEmailLoading = loading; refreshEmailButtons() }

    /**
     * Returns the normalized address, or shows a toast and returns null when it is blank or fails
     * the pattern, so callers can stop with the Elvis operator.
     */
    private fun getEmailInputOrNull(): String? {
        val ctx = requireContext()
        val email = currentEmailInput()
        if (email.isBlank()) {
            Toast.makeText(ctx, "Введите email", Toast.LENGTH_SHORT).show(); return null
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(ctx, "Введите корректный email", Toast.LENGTH_SHORT).show(); return null
        }
        return email
    }

    /**
     * A successful save resets the verified flag, because the server now holds an address that has
     * not been confirmed.
     */
    private fun saveAccountEmail() {
        val ctx = requireContext()
        val email = getEmailInputOrNull() ?: return
        lifecycleScope.launch {
            setEmailLoading(true)
            val result = safeApiCall { saveAccountEmailAddress(ctx, email) }
            withContext(Dispatchers.Main) {
                if (_b == null) return@withContext
                setEmailLoading(false)
                if (result is ApiResult.Success) {
                    accountEmailSaved = email; accountEmailVerified = false
                    UserSession.saveAccountEmail(ctx, email); UserSession.saveAccountEmailVerified(ctx, false)
                    renderEmailStatus()
                    refreshEmailButtons()
                    Toast.makeText(ctx, "Email сохранён", Toast.LENGTH_SHORT).show()
                } else {
                    // Any result that is not Success and not an Error with a message, such as
                    // NoNetwork, falls back to the no-connection text.
                    val message = (result as? ApiResult.Error)?.message ?: "Нет подключения к интернету"
                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Saves the address first and requests the code only if that save did not end in Error or
     * NoNetwork; any other result, including Success, continues.
     */
    private fun requestAccountEmailCode() {
        val ctx = requireContext()
        val email = getEmailInputOrNull() ?: return
        lifecycleScope.launch {
            setEmailLoading(true)
            val saveResult = safeApiCall { saveAccountEmailAddress(ctx, email) }
            if (saveResult is ApiResult.Error || saveResult is ApiResult.NoNetwork) {
                withContext(Dispatchers.Main) {
                    if (_b == null) return@withContext
                    setEmailLoading(false)
                    val message = (saveResult as? ApiResult.Error)?.message ?: "Нет подключения к интернету"
                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
                }
                return@launch
            }
            // These lines touch no views, so they run without the _b check and update the cache
            // even if the view is gone; the address then counts as saved and unverified even if
            // the code request below fails.
            accountEmailSaved = email; accountEmailVerified = false
            UserSession.saveAccountEmail(ctx, email); UserSession.saveAccountEmailVerified(ctx, false)

            val codeResult = safeApiCall { requestEmailVerification(ctx, email) }
            withContext(Dispatchers.Main) {
                if (_b == null) return@withContext
                setEmailLoading(false)
                renderEmailStatus()
                if (codeResult is ApiResult.Success) {
                    Toast.makeText(ctx, "Код отправлен на $email", Toast.LENGTH_LONG).show()
                } else {
                    val message = (codeResult as? ApiResult.Error)?.message ?: "Нет подключения к интернету"
                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun verifyAccountEmailCode() {
        val ctx = requireContext()
        // The entry must still be a valid address for the request to start, although only the code
        // is sent.
        val email = getEmailInputOrNull() ?: return
        val code = b.etEmailCode.text?.toString().orEmpty().trim()
        if (code.isBlank()) { Toast.makeText(ctx, "Введите код из письма", Toast.LENGTH_SHORT).show(); return }
        lifecycleScope.launch {
            setEmailLoading(true)
            // Only the code is sent. On success, the saved address is what gets recorded as
            // verified.
            val result = safeApiCall { verifyAccountEmail(ctx, code) }
            withContext(Dispatchers.Main) {
                if (_b == null) return@withContext
                if (result is ApiResult.Success) {
                    // accountEmailSaved is left as is, so the confirmed status appears only while
                    // the field matches the saved address.
                    accountEmailVerified = true
                    UserSession.saveAccountEmailVerified(ctx, true)
                    // Clearing the field fires the code watcher, which refreshes the buttons once
                    // more.
                    b.etEmailCode.setText("")
                    Toast.makeText(ctx, "Email подтверждён", Toast.LENGTH_SHORT).show()
                } else {
                    val message = (result as? ApiResult.Error)?.message ?: "Нет подключения к интернету"
                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
                }
                // Loading is cleared after the verified flag is updated, so the buttons are
                // recomputed with the new state.
                setEmailLoading(false)
                renderEmailStatus()
            }
        }
    }
    // ── /Аккаунт ─────────────────────────────────────────────────────────

    private fun setupActions() {
        // The application context and application object are taken when the button is tapped, so
        // the coroutine started from the dialog does not call requireContext or requireActivity
        // again.
        b.btnLogout.setOnClickListener {
            val appCtx = requireContext().applicationContext
            val garroFen = requireActivity().application as PDRApplication
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Выйти из аккаунта?")
                .setMessage("Сессия будет завершена. При следующем входе данные текущей УЗ сразу обновятся с сервера. При входе в другую УЗ локальный серверный кеш будет очищен автоматически.")
                .setPositiveButton("Выйти") { _, _ ->
                    lifecycleScope.launch { logoutAndNavigateToLogin(appCtx, garroFen) }
                }
                .setNegativeButton("Отмена", null).show()
        }
        // Same capture as logout; the reset itself runs in resetAndNavigateToOnboarding once the
        // user confirms.
        b.btnFullReset.setOnClickListener {
            val appCtx  = requireContext().applicationContext
            val garroFen = requireActivity().application as PDRApplication
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Сбросить и сменить роль?")
                .setMessage("Все данные будут удалены с устройства.")
                .setPositiveButton("Сбросить") { _, _ ->
                    lifecycleScope.launch { resetAndNavigateToOnboarding(appCtx, garroFen) }
                }
                .setNegativeButton("Отмена", null).show()
        }
    }

    /**
     * The role is read once here, so the FAQ variant and the password-help row reflect the role at
     * view creation; admins request password changes from the account card instead.
     */
    private fun setupHelp() {
        val ctx = requireContext()
        val role = UserSession.getRole(ctx)
        if (role == UserSession.Role.ADMIN) b.rowRequestPassword.isVisible = false
        else { b.rowRequestPassword.isVisible = true; b.rowRequestPassword.setOnClickListener { showEmployeePasswordHelp() } }
        b.rowSocialLinks.setOnClickListener { showSocialLinksDialog() }
        b.btnCheckUpdate.setOnClickListener { showAppUpdateDialog() }
        b.rowContactDev.setOnClickListener  { findNavController().navigate(R.id.action_profile_to_support) }
        b.rowFaq.setOnClickListener         { showFaqDialog(role) }
        b.rowAboutApp.setOnClickListener    { showAboutAppDialog() }
        b.rowDeleteAccount.setOnClickListener { showDeleteAccountRequestDialog() }
    }

    private fun showAboutAppDialog() {
        // The update-channel label depends only on whether the helper reports a store build.
        val updateSource = if (DistributionUpdateHelper.isRuStoreBuild()) "RuStore" else "Сайт 4PDR"
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("О приложении 4PDR")
            .setMessage(
                "Версия 1.2 (код 24)\n" +
                "Канал обновлений: $updateSource\n" +
                "Поддержка: support@mail.example"
            )
            .setPositiveButton("Документы") { _, _ -> showLegalDocumentsDialog() }
            .setNeutralButton("Поддержка") { _, _ -> findNavController().navigate(R.id.action_profile_to_support) }
            .setNegativeButton("Закрыть", null)
            .show()
    }

    private fun showLegalDocumentsDialog() {
        val items = arrayOf(
            "Политика конфиденциальности",
            "Пользовательское соглашение",
            "Согласие на обработку персональных данных"
        )
        // The item index picks the link, so the order of items must match the when branches below.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Юридические документы")
            .setItems(items) { _, which ->
                when (which) {
                    0 -> openExternalUrl("https://site.example/privacy")
                    1 -> openExternalUrl("https://site.example/terms")
                    2 -> openExternalUrl("https://site.example/personal-data-consent")
                }
            }
            .setNegativeButton("Закрыть", null)
            .show()
    }

    /**
     * Nothing is deleted here; confirming only navigates to the support screen.
     */
    private fun showDeleteAccountRequestDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Удаление аккаунта")
            .setMessage(
                "Запрос будет передан в поддержку 4PDR. Перед удалением мы подтвердим, " +
                "какие данные пользователя и мастерской должны быть удалены, чтобы исключить " +
                "случайную потерю рабочих данных."
            )
            .setPositiveButton("Открыть поддержку") { _, _ ->
                findNavController().navigate(R.id.action_profile_to_support)
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun showAppUpdateDialog() {
        val ctx = requireContext()
        lifecycleScope.launch {
            // The fragment is passed in so checkAppUpdate can work with it from the coroutine.
            checkAppUpdate(this@ProfileFragment, ctx)
        }
    }

    private fun showSocialLinksDialog() {
        val ctx = requireContext()
        lifecycleScope.launch { loadSocialLinks(this@ProfileFragment, ctx) }
    }

    /**
     * Any exception from startActivity, such as no app able to view the URI, becomes a toast
     * instead of a crash.
     */
    internal fun openSocialUrl(url: String) {
        val ctx = requireContext()
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Exception) {
            Toast.makeText(ctx, "Не удалось открыть ссылку", Toast.LENGTH_LONG).show()
        }
    }

    private fun String?.isValidExternalUrl(): Boolean {
        val value = this?.trim().orEmpty()
        return value.isNotBlank() &&
            (value.startsWith("https://", ignoreCase = true) ||
                value.startsWith("http://", ignoreCase = true))
    }

    /**
     * CATEGORY_BROWSABLE restricts matching to activities that accept browsable intents; failures
     * are reported as in openSocialUrl.
     */
    private fun openExternalUrl(url: String) {
        val ctx = requireContext()
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
            })
        } catch (_: Exception) {
            Toast.makeText(ctx, "Не удалось открыть ссылку", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Builds a two-field form and sends the name, the stored phone and the contact email when Send
     * is tapped; fields are sent as typed, after trimming, with no checks.
     */
    private fun showAdminPasswordRequest() {
        val ctx   = requireContext()
        // 16dp converted to pixels: at density 2.0 this is 32, giving side padding of 64 and top
        // padding of 32.
        val pad   = (16 * resources.displayMetrics.density).toInt()
        val phone = UserSession.getPhone(ctx)
        val nameInput = EditText(ctx).apply {
            hint = "Ваше имя"; setText(UserSession.getName(ctx))
        }
        val contactInput = EditText(ctx).apply {
            hint = "Эл. почта для ответа"; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        val layout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(pad*2,pad,pad*2,0); addView(nameInput); addView(contactInput) }
        MaterialAlertDialogBuilder(ctx).setTitle("Запрос смены пароля")
            .setMessage("Запрос получит разработчик и свяжется с вами. Телефон: $phone")
            .setView(layout).setPositiveButton("Отправить") { _, _ ->
                lifecycleScope.launch {
                    val name = nameInput.text.toString().trim()
                    val email = contactInput.text.toString().trim()
                    val result = safeApiCall { ApiClient.get(ctx).resetRequest(ResetRequestBody(name, phone, email)) }
                    val message = if (result is ApiResult.Success) "Запрос отправлен" else "Не удалось отправить запрос"
                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
                }
            }.setNegativeButton("Отмена", null).show()
    }

    private fun showEmployeePasswordHelp() {
        MaterialAlertDialogBuilder(requireContext()).setTitle("Смена пароля")
            .setMessage("Для смены пароля обратитесь к администратору вашей мастерской. Администратор задаст новый пароль и передаст вам.")
            .setPositiveButton("Понятно", null).show()
    }

    private fun showFaqDialog(role: UserSession.Role) {
        // Any role other than admin, including no role, gets the employee FAQ.
        val text     = if (role == UserSession.Role.ADMIN) faqAdmin() else faqEmployee()
        val textView = TextView(requireContext()).apply {
            // 20dp padding from the display density; the text is selectable so users can copy
            // parts of the answers.
            this.text = text; val p = (20 * resources.displayMetrics.density).toInt()
            setPadding(p,p,p,p); setTextIsSelectable(true); textSize = 14f
        }
        // The ScrollView lets the long FAQ text scroll inside the dialog.
        val scroll = ScrollView(requireContext()).apply { addView(textView) }
        MaterialAlertDialogBuilder(requireContext()).setTitle("Частые вопросы")
            .setView(scroll).setPositiveButton("Закрыть", null).show()
    }

    /**
     * trimIndent drops the leading and trailing blank lines; the body lines have no common indent,
     * so they keep their layout.
     */
    private fun faqCommon() = """
ОБЩИЕ ВОПРОСЫ

• Как создать заявку?
Вкладка «Заявки» → кнопка «+». Заполните клиента, авто, дату и время. Сохраните.

• Как отметить повреждения?
В заявке откройте «Схему повреждений», выберите тип кузова и нажимайте на панели — отмеченные подсветятся.

• Что значит статус заявки?
Запланирована → В работе → Готово → Закрыта. Меняется в карточке заявки.

• Работает ли приложение без интернета?
Да. Данные сохраняются локально и синхронизируются с сервером при появлении сети.

• Как пользоваться приложением с компьютера или iPhone?
Откройте веб-кабинет в браузере по адресу, который дал администратор/разработчик.
    """.trimIndent()

    /**
     * The admin FAQ is the common section, a blank line, then the admin section; faqEmployee below
     * is built the same way.
     */
    private fun faqAdmin() = faqCommon() + "\n\n" + """
ДЛЯ АДМИНИСТРАТОРА

• Как добавить сотрудника?
«Личное» → «Управление командой». Сообщите сотруднику invite-код — он введёт его при регистрации.

• Как сбросить пароль сотруднику?
«Управление командой» → у сотрудника кнопка «Пароль» → задайте новый и отправьте по СМС или скопируйте.

• Кто видит какие заявки?
В настройках команды можно включить «только свои заявки» — тогда сотрудник видит лишь назначенные ему.

• Как назначить исполнителя?
При создании/редактировании заявки выберите сотрудника в поле «Исполнитель».

• Как подключить или продлить подписку?
Выберите тариф в разделе «Подписка» или напишите в поддержку.

• Как сменить свой пароль?
«Помощь» → «Запросить смену пароля» — запрос уйдёт разработчику.
    """.trimIndent()

    private fun faqEmployee() = faqCommon() + "\n\n" + """
ДЛЯ СОТРУДНИКА

• Почему я вижу не все заявки?
Администратор мог включить режим «только свои заявки» — тогда видны лишь назначенные на вас.

• Могу ли я редактировать чужую заявку?
Нет. Редактировать и удалять можно только заявки, назначенные на вас.

• Как сменить пароль?
Обратитесь к администратору мастерской — он задаст новый пароль и передаст вам.

• Как присоединиться к мастерской?
При регистрации введите invite-код, который дал администратор.

• Пропал доступ к функциям — почему?
Возможно, у мастерской неактивен командный тариф. Сообщите администратору.
    """.trimIndent()

    // ── Миграция / синхронизация ──────────────────────────────────────────

    private fun setupMigrationButton() {
        // Non-admins return at once, their row being hidden by setupAccount; an expired admin in
        // read-only mode gets a dimmed row with no listener.
        val ctx = requireContext()
        if (UserSession.getRole(ctx) != UserSession.Role.ADMIN) return
        if (AccessManager.isExpiredAdminReadOnly(ctx)) {
            b.tvSyncStatus.text = "Недоступно в режиме только просмотра"
            b.tvSyncChevron.isVisible = false
            b.rowSync.isClickable = false
            b.rowSync.alpha = 0.55f
            b.rowSync.setOnClickListener(null)
            return
        }
        val app = requireActivity().application as PDRApplication
        lifecycleScope.launch {
            // Both counts are read in the coroutine, and the row is drawn only if the view still
            // exists when they return.
            val needed = app.migrationManager.isMigrationNeeded(ctx)
            val pendingExpenses = app.migrationManager.pendingExpensesCount(ctx)
            if (_b != null) renderSyncButton(needed, pendingExpenses)
        }
    }

    /**
     * With nothing needed and no pending expenses the row shows the synced state and is disabled;
     * otherwise it shows what is waiting, for example needed false and remaining 3 gives the
     * pending-expenses text with 3 and a confirm dialog about expenses only.
     */
    internal fun renderSyncButton(needed: Boolean, remaining: Int) {
        val ctx = requireContext()
        if (!needed && remaining <= 0) {
            b.tvSyncStatus.text = "Синхронизировано с сервером"
            b.tvSyncChevron.isVisible = false
            b.rowSync.isClickable = false
            b.rowSync.alpha = 0.55f
            b.rowSync.setOnClickListener(null)
        } else {
            val pendingText = when {
                remaining > 0 && needed -> "Ожидают загрузки данные и расходы: $remaining"
                remaining > 0 -> "Ожидают загрузки расходы: $remaining"
                else -> "Нажмите, чтобы загрузить на сервер"
            }
            b.tvSyncStatus.text = pendingText
            b.tvSyncChevron.isVisible = true
            b.rowSync.isClickable = true
            b.rowSync.alpha = 1f
            b.rowSync.setOnClickListener {
                val message = when {
                    remaining > 0 && needed -> "Все локальные клиенты, заявки и ожидающие расходы будут загружены на сервер. После этого они станут доступны в web-версии и других устройствах."
                    remaining > 0 -> "Выгрузить ожидающие расходы на сервер?"
                    else -> "Все локальные клиенты, заявки и ожидающие расходы будут загружены на сервер. После этого они станут доступны в web-версии и других устройствах."
                }
                // The confirm dialog starts the upload only on the positive button.
                MaterialAlertDialogBuilder(ctx)
                    .setTitle("Загрузить данные на сервер?")
                    .setMessage(message)
                    .setPositiveButton("Загрузить") { _, _ -> startMigration() }
                    .setNegativeButton("Отмена", null)
                    .show()
            }
        }
    }

    /**
     * The row is dimmed and made unclickable before the upload starts, so a second tap cannot
     * launch another migration while this one runs.
     */
    private fun startMigration() {
        val ctx = requireContext()
        val app = requireActivity().application as PDRApplication
        b.rowSync.isClickable = false
        b.rowSync.alpha = 0.55f
        b.tvSyncStatus.text = "Загружаем..."
        lifecycleScope.launch {
            val success = app.migrationManager.migrate(ctx)
            val message = if (success) "Данные загружены на сервер" else "Не удалось загрузить данные"
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
            // After the upload, the row is rebuilt from fresh counts, which also restores
            // clickability if data is still pending.
            if (_b != null) setupMigrationButton()
        }
    }

    // ── /Миграция ─────────────────────────────────────────────────────────

    override fun onDestroyView() { super.onDestroyView(); _b = null }
}
