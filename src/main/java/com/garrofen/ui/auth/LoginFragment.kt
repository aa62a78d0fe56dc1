/*
 * Runs the sign-in screen, which switches between Administrator login, employee login with an
 * invite code, and workshop registration, then stores the session the server returns. A tap goes
 * to attemptLogin, which validates the form and starts loginExisting, registerAdmin or
 * joinAsEmployee in the view's lifecycle scope. A success reaches saveSessionAndGo, and a missing
 * network reaches loginOffline. Both of these navigate away and clear the back stack. The mutable
 * flags isRegisterMode and isAdmin are read by the UI refresh, the validation and the request
 * handlers, so the on-screen choice decides both the request and the fallback. Password recovery
 * runs in a separate dialog built in code.
 */
package com.garrofen.ui.auth

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.garrofen.PDRApplication
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.ApiUser
import com.garrofen.data.api.EmailSaveRequest
import com.garrofen.data.api.InviteJoinRequest
import com.garrofen.data.api.LoginRequest
import com.garrofen.data.api.RegisterRequest
import com.garrofen.data.api.safeApiCall
import com.garrofen.databinding.FragmentLoginBinding
import com.garrofen.util.DeviceDiagnostics
import com.garrofen.util.FcmHelper
import com.garrofen.util.MasterOnboardingPreferences
import com.garrofen.util.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Экран авторизации: вход Администратора или Сотрудника, регистрация мастерской
 * и восстановление пароля.
 */
class LoginFragment : Fragment() {

    /**
     * Backing reference for the view binding. It is non-null only between onCreateView and
     * onDestroyView.
     */
    private var _b: FragmentLoginBinding? = null
    /**
     * Throws once the view is destroyed. Coroutines that touch it are launched in
     * viewLifecycleOwner.lifecycleScope, which is cancelled together with the view.
     */
    private val b get() = _b!!

    /**
     * true means registration and false means login. It is read by updateAuthModeUi, attemptLogin
     * and setLoading, so every change to it is followed by updateAuthModeUi to keep the form in
     * step.
     */
    private var isRegisterMode = false
    /**
     * It also picks the local session type in loginOffline and drives the role-mismatch checks in
     * loginExisting. The register tab, the admin role button and attemptLogin in registration mode
     * all force it back to true.
     */
    private var isAdmin = true   // true = владелец мастерской (по умолчанию), false = сотрудник
    /**
     * Copied from the password field on every submit. saveSessionAndGo does not receive the
     * password, so it hashes this copy into the local session.
     */
    private var lastEnteredPassword = ""
    /**
     * Resolved lazily from the application object on first use, which must happen while the
     * fragment is attached to an activity.
     */
    private val api: ApiService by lazy {
        (requireActivity().application as com.garrofen.PDRApplication).apiService
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts in the role the caller requested. A missing arguments bundle or a missing key
        // both fall back to the Administrator role.
        isAdmin = arguments?.getBoolean(ARG_IS_ADMIN, true) ?: true
    }

    companion object {
        /**
         * Argument key read in onCreate. The navigation source sets it to open the screen in
         * employee mode.
         */
        const val ARG_IS_ADMIN = "is_admin"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to the container; the fragment framework adds the returned
        // root itself.
        _b = FragmentLoginBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Renders the form from the current flags before the listeners are wired, so the first
        // frame already reflects the role passed in the arguments.
        setupUi()
        setupButtons()
        setupLegalLinks()
        setupPhoneInputLimit()
    }

    private fun setupUi() {
        updateAuthModeUi()
    }

    /**
     * Recomputes the visible inputs, tab and role highlights, texts and button label from the two
     * flags alone. It can therefore be called after any flag change without tracking the previous
     * state.
     */
    private fun updateAuthModeUi() {
        // Exactly one tab is selected at any time. Its text gets the first color and the other tab
        // gets the second.
        b.btnAuthTabLogin.isSelected = !isRegisterMode
        b.btnAuthTabRegister.isSelected = isRegisterMode

        b.btnAuthTabLogin.setTextColor(Color.parseColor(if (!isRegisterMode) "#F4F6FA" else "#B9C2D3"))
        b.btnAuthTabRegister.setTextColor(Color.parseColor(if (isRegisterMode) "#F4F6FA" else "#B9C2D3"))

        // The role selector is hidden while registering because registration always creates an
        // Administrator.
        b.llRoleSelector.visibility = if (isRegisterMode) View.GONE else View.VISIBLE
        b.btnRoleAdmin.isSelected = isAdmin
        b.btnRoleEmployee.isSelected = !isAdmin
        b.btnRoleAdmin.setTextColor(Color.parseColor(if (isAdmin) "#F4F6FA" else "#B9C2D3"))
        b.btnRoleEmployee.setTextColor(Color.parseColor(if (isAdmin) "#B9C2D3" else "#F4F6FA"))

        b.tvLoginTitle.text = if (isRegisterMode) {
            "Регистрация мастерской"
        } else {
            "Вход в кабинет"
        }
        // Three cases for the subtitle: registration, admin login, and employee login, where the
        // invite code is also needed.
        b.tvLoginSubtitle.text = when {
            isRegisterMode -> "Создайте аккаунт Администратора и свою мастерскую"
            isAdmin -> "Войдите как Администратор по телефону и паролю"
            else -> "Войдите как Сотрудник по телефону, паролю и invite-коду"
        }

        // Имя и согласия нужны при регистрации и при входе сотрудника (возможно создание аккаунта по invite)
        val legalConsent = isRegisterMode || !isAdmin
        // The name field is shown when registering and for employee login, because an employee
        // login may end in creating a new account through the invite.
        b.tilName.visibility = if (isRegisterMode || !isAdmin) View.VISIBLE else View.GONE
        // Email is asked for only during registration and is optional there.
        b.tilEmail.visibility = if (isRegisterMode) View.VISIBLE else View.GONE
        b.tvRequiredHint.visibility = if (isRegisterMode) View.VISIBLE else View.GONE
        b.legalConsentContainer.visibility = if (legalConsent) View.VISIBLE else View.GONE
        // Unticks both consents whenever their block is hidden. A user who ticked them and then
        // switched to admin login has to tick them again, so hidden consent never carries into a
        // later registration or invite join.
        if (!legalConsent) {
            b.cbTermsAcceptance.isChecked = false
            b.cbPersonalDataConsent.isChecked = false
        }
        // The invite field appears only for employee login.
        b.tilInvite.visibility = if (!isRegisterMode && !isAdmin) View.VISIBLE else View.GONE
        b.btnLogin.text = if (isRegisterMode) "Создать мастерскую" else "Войти"
        // Password recovery is offered only on the admin login form.
        b.btnRecoverPassword.visibility = if (!isRegisterMode && isAdmin) View.VISIBLE else View.GONE
        // Any previous error is cleared whenever the mode changes.
        b.tvError.visibility = View.GONE
    }

    private fun setupButtons() {
        b.btnAuthTabLogin.setOnClickListener {
            isRegisterMode = false
            updateAuthModeUi()
        }
        // Switching to registration always resets the role to Administrator, matching
        // attemptLogin, which forces the same.
        b.btnAuthTabRegister.setOnClickListener {
            isRegisterMode = true
            isAdmin = true
            updateAuthModeUi()
        }
        // Choosing either role always returns to the login tab, so role buttons and the register
        // tab never combine.
        b.btnRoleAdmin.setOnClickListener {
            isAdmin = true
            isRegisterMode = false
            updateAuthModeUi()
        }
        b.btnRoleEmployee.setOnClickListener {
            isAdmin = false
            isRegisterMode = false
            updateAuthModeUi()
        }
        // The single main button serves both modes; attemptLogin reads isRegisterMode to decide
        // what it does.
        b.btnLogin.setOnClickListener { attemptLogin() }
        b.btnRecoverPassword.setOnClickListener { showRecoverPasswordForm() }
        b.btnChangeRole.visibility = android.view.View.GONE
        b.btnChangeRole.setOnClickListener { }
    }

    /**
     * Each legal text view opens its document in an external app.
     */
    private fun setupLegalLinks() {
        b.tvUserAgreement.setOnClickListener { openLegalDocument("https://docs.example/terms") }
        b.tvPrivacyPolicy.setOnClickListener { openLegalDocument("https://docs.example/privacy") }
        b.tvPersonalDataConsent.setOnClickListener { openLegalDocument("https://docs.example/personal-data-consent") }
    }

    /**
     * Starting ACTION_VIEW throws when no installed app can handle the URI. The catch turns that,
     * or any other failure, into a toast instead of a crash.
     */
    private fun openLegalDocument(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "Не удалось открыть документ", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Fixed string sent as clientVersion with the registration and invite-join requests. The login
     * requests pass their own literal instead.
     */
    private fun legalClientVersion(): String {
        return "1.2 (24; website)"
    }

    private fun setupPhoneInputLimit() {
        // Rewrites the phone field after every edit into the form returned by
        // normalizePhoneForInput.
        b.etPhone.addTextChangedListener(object : TextWatcher {
            private var selfChange = false
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // The setText call below fires this watcher again. The selfChange flag makes that
                // nested call return at once.
                if (selfChange) return
                val raw = s?.toString().orEmpty()
                val normalized = normalizePhoneForInput(raw)
                // When the text is already normalized nothing is rewritten, which ends the cycle.
                if (raw == normalized) return
                selfChange = true
                b.etPhone.setText(normalized)
                // setText moves the cursor to the start, so it is placed back at the end.
                b.etPhone.setSelection(normalized.length)
                selfChange = false
            }
        })
    }

    // Номер с +7 — не более 11 цифр, остальные — не более 15 символов
    private fun normalizePhoneForInput(raw: String): String {
        // Keeps only the digits, plus one leading '+' when the trimmed text began with one; a '+'
        // anywhere else is dropped. Example: '+7 (912) 345-67-89 0' yields the digits
        // '791234567890'.
        val trimmed = raw.trim()
        val startsWithPlus = trimmed.startsWith("+")
        val digits = buildString {
            trimmed.forEach { ch ->
                if (ch.isDigit()) append(ch)
            }
        }
        // A leading '+' followed by a 7 gets an 11-digit cap, so the example becomes
        // '+79123456789'. Any other input is capped at 15 characters with the '+' counted as one
        // of them, so '+44...' keeps at most 14 digits and '8912...' keeps 15.
        return if (startsWithPlus && digits.startsWith("7")) {
            "+" + digits.take(11)
        } else {
            val withoutExtraPlus = buildString {
                if (startsWithPlus) append('+')
                append(digits)
            }
            withoutExtraPlus.take(15)
        }
    }

    /**
     * Checks the submitted value against the same limits and returns an error text, or null when
     * the phone passes. For '+7' only digits are counted, at most 11. For anything else every
     * character counts, so a 16-character string fails.
     */
    private fun validatePhoneInput(phone: String): String? {
        val digitsOnly = phone.filter { it.isDigit() }
        return when {
            phone.startsWith("+7") && digitsOnly.length > 11 ->
                "Для номера +7 допустимо не более 11 цифр"
            !phone.startsWith("+7") && phone.length > 15 ->
                "Телефон должен быть не длиннее 15 символов"
            else -> null
        }
    }

    /**
     * Reads every field and then validates in a fixed order, so only the first problem is shown:
     * phone, password, phone length, then the mode-specific checks. All values are trimmed,
     * including the password, and the email is lowercased.
     */
    private fun attemptLogin() {
        val name     = b.etName.text?.toString()?.trim() ?: ""
        val email    = b.etEmail.text?.toString()?.trim()?.lowercase().orEmpty()
        val phone    = b.etPhone.text?.toString()?.trim() ?: ""
        val password = b.etPassword.text?.toString()?.trim() ?: ""
        val invite   = b.etInvite.text?.toString()?.trim() ?: ""
        // Saved before any check, so it is always the password of the latest submit.
        lastEnteredPassword = password

        // A blank phone and a blank password get the same message.
        if (phone.isBlank()) { showError("Введите телефон и пароль"); return }
        if (password.isBlank()) { showError("Введите телефон и пароль"); return }

        validatePhoneInput(phone)?.let { phoneError ->
            showError(phoneError)
            return
        }

        if (isRegisterMode) {
            // ── РЕГИСТРАЦИЯ ──────────────────────────────────────────────────
            isAdmin = true
            // The name becomes the account's full name, so registration refuses a blank one.
            if (name.isBlank()) { showError("Введите имя"); return }
            // Email is optional. A blank value skips the pattern check and is sent as null below.
            if (email.isNotBlank() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                showError("Введите корректный email или оставьте поле пустым")
                return
            }
            // Both consents must be ticked before the request, which is why registerAdmin sends
            // its consent flags as true.
            if (!b.cbTermsAcceptance.isChecked) {
                showError("Примите Пользовательское соглашение и ознакомьтесь с Политикой обработки персональных данных")
                return
            }
            if (!b.cbPersonalDataConsent.isChecked) {
                showError("Дайте отдельное согласие на обработку персональных данных")
                return
            }
            // Loading disables the main button and both tabs until the handler finishes, so a
            // second tap cannot start a parallel request.
            setLoading(true)
            viewLifecycleOwner.lifecycleScope.launch {
                registerAdmin(name, phone, password, email.ifBlank { null })
            }
        } else {
            // ── ВХОД ─────────────────────────────────────────────────────────
            if (!isAdmin && invite.isBlank()) {
                // An employee login cannot proceed without an invite code; the name stays
                // optional.
                showError("Введите invite-код сотрудника")
                return
            }

            setLoading(true)
            // An Administrator only logs in. An employee goes through joinAsEmployee, which may
            // create the account; a blank employee name is replaced by a generic placeholder.
            viewLifecycleOwner.lifecycleScope.launch {
                if (isAdmin) {
                    loginExisting(phone, password)
                } else {
                    joinAsEmployee(name.ifBlank { "Сотрудник" }, phone, password, invite)
                }
            }
        }
    }

    // ── Вход существующего пользователя ─────────────────────────────────────

    private suspend fun loginExisting(phone: String, password: String, invite: String? = null) {
        val result = safeApiCall {
            // attemptLogin passes no invite here, so invite_code is null and prefillInvite below
            // also ends up null.
            api.login(LoginRequest(phone, password, invite_code = invite, deviceId = DeviceDiagnostics.deviceId(requireContext()), clientVersion = "1.2"))
        }
        when (result) {
            is ApiResult.Success -> {
                val resp = result.data
                // The server's role is compared with the role chosen on screen. A mismatch stops
                // before any session data is written, so nothing local changes.
                val actualRole = resp.user.role
                // Роль аккаунта должна совпадать с ролью, выбранной на экране
                if (isAdmin && actualRole == "EMPLOYEE") {
                    withContext(Dispatchers.Main) {
                        setLoading(false)
                        showError("Этот номер зарегистрирован как Сотрудник. Выберите «Сотрудник» на этом экране.")
                    }
                    return
                }
                if (!isAdmin && actualRole == "ADMIN") {
                    withContext(Dispatchers.Main) {
                        setLoading(false)
                        showError("Этот номер зарегистрирован как Администратор. Выберите «Администратор» на этом экране.")
                    }
                    return
                }
                // An invite is forwarded only for an employee account.
                val prefillInvite = if (actualRole == "EMPLOYEE") invite else null
                saveSessionAndGo(
                    resp.token,
                    resp.user,
                    prefillInvite,
                    refreshToken = resp.refreshToken,
                    refreshExpiresAt = resp.refreshExpiresAt,
                    refreshSessionId = resp.sessionId,
                )
            }
            is ApiResult.Error -> {
                setLoading(false)
                showError(
                    when {
                        // 401 is shown as a wrong phone or password; any other code shows the
                        // server's own message.
                        result.code == 401 -> "Неверный телефон или пароль"
                        else -> result.message
                    }
                )
            }
            is ApiResult.NoNetwork -> {
                // Нет сети — пробуем офлайн-вход
                val currentName = com.garrofen.util.UserSession.getName(requireContext())
                // The name field is hidden for admin login, so offline login reuses the name
                // already stored in the local session, or a generic placeholder when none is
                // stored.
                val safeName = currentName.ifBlank { "Пользователь" }
                loginOffline(safeName, phone, password, invite)
            }
        }
    }

    // ── Вход или регистрация администратора ────────────────────────────────

    /**
     * Пробует войти как Администратор; если пользователь не найден (401 без существующего
     * аккаунта) — регистрирует его. Без сети выполняется офлайн-вход.
     */
    private suspend fun loginOrRegisterAdmin(name: String, phone: String, password: String) {
        // Сначала пробуем войти
        val loginResult = safeApiCall {
            api.login(LoginRequest(phone, password, deviceId = DeviceDiagnostics.deviceId(requireContext()), clientVersion = "1.2"))
        }
        when (loginResult) {
            is ApiResult.Success -> {
                val resp = loginResult.data
                // Номер принадлежит Сотруднику — вход как Администратор не допускается
                if (resp.user.role == "EMPLOYEE") {
                    withContext(Dispatchers.Main) {
                        setLoading(false)
                        showError("Этот номер зарегистрирован как Сотрудник. Выберите «Сотрудник» на этом экране.")
                    }
                    return
                }
                saveSessionAndGo(
                    resp.token,
                    resp.user,
                    refreshToken = resp.refreshToken,
                    refreshExpiresAt = resp.refreshExpiresAt,
                    refreshSessionId = resp.sessionId,
                )
            }
            is ApiResult.Error -> {
                if (loginResult.code == 401 && loginResult.userExists) {
                    // Пользователь ЕСТЬ, но пароль НЕВЕРНЫЙ
                    setLoading(false)
                    showError("Пользователь найден, но пароль неверный")
                } else if (loginResult.code == 401) {
                    // Пользователь НЕ НАЙДЕН — регистрируем
                    registerAdmin(name, phone, password)
                } else {
                    // Другая ошибка
                    setLoading(false)
                    showError(loginResult.message)
                }
            }
            is ApiResult.NoNetwork ->
                // Нет сети — пробуем офлайн-вход
                loginOffline(name, phone, password, null)
        }
    }

    // ── Регистрация нового Администратора ───────────────────────────────────

    private suspend fun registerAdmin(
        name: String,
        phone: String,
        password: String,
        email: String? = null,
    ) {
        val result = safeApiCall {
            // Creates the Administrator account in a single request. The three consent flags are
            // fixed to true because attemptLogin reaches this only with both boxes ticked;
            // legalSource, clientVersion and the device id are sent alongside them.
            api.register(
                RegisterRequest(
                    phone = phone,
                    password = password,
                    fullName = name,
                    email = email,
                    termsAccepted = true,
                    privacyAcknowledged = true,
                    personalDataConsent = true,
                    legalSource = "android",
                    clientVersion = legalClientVersion(),
                    deviceId = DeviceDiagnostics.deviceId(requireContext()),
                )
            )
        }
        when (result) {
            is ApiResult.Success -> {
                val resp = result.data
                // The typed email is passed on for binding, and startMasterOnboarding makes
                // saveSessionAndGo open the workshop onboarding instead of the home screen.
                saveSessionAndGo(
                    token = resp.token,
                    user = resp.user,
                    emailToSave = email.takeIf { !it.isNullOrBlank() },
                    startMasterOnboarding = true,
                    refreshToken = resp.refreshToken,
                    refreshExpiresAt = resp.refreshExpiresAt,
                    refreshSessionId = resp.sessionId,
                )
            }
            is ApiResult.Error -> {
                // Server rejections such as an already-registered phone show the server's message
                // and leave the form for another try.
                setLoading(false)
                showError(result.message)
            }
            is ApiResult.NoNetwork -> {
                // Нет сети — пробуем офлайн-вход
                loginOffline(name, phone, password, null)
            }
        }
    }

    // ── Сотрудник присоединяется к мастерской владельца ───────────────────

    private suspend fun joinAsEmployee(name: String, phone: String, password: String, invite: String) {
        val loginResult = safeApiCall {
            // First tries an ordinary login with the invite, so an employee who already has an
            // account is never registered again. Only a 401 without userExists falls through to
            // the invite join below; every other outcome returns inside this when.
            api.login(LoginRequest(phone, password, invite_code = invite, deviceId = DeviceDiagnostics.deviceId(requireContext()), clientVersion = "1.2"))
        }
        when (loginResult) {
            is ApiResult.Success -> {
                val resp = loginResult.data
                saveSessionAndGo(
                    resp.token,
                    resp.user,
                    inviteCode = invite,
                    refreshToken = resp.refreshToken,
                    refreshExpiresAt = resp.refreshExpiresAt,
                    refreshSessionId = resp.sessionId,
                )
                return
            }
            is ApiResult.Error -> {
                // The phone is known but the password is wrong, so creating a new account would be
                // incorrect; the error is shown instead.
                if (loginResult.code == 401 && loginResult.userExists) {
                    setLoading(false)
                    showError("Пользователь найден, но пароль неверный")
                    return
                } else if (loginResult.code != 401) {
                    // Errors other than 401 stop the flow with the server's message.
                    setLoading(false)
                    showError(loginResult.message)
                    return
                }
            }
            is ApiResult.NoNetwork -> {
                // Without a network neither login nor join is possible, so the local session is
                // tried instead.
                loginOffline(name, phone, password, invite)
                return
            }
        }

        // Не можем войти — пробуем присоединиться через invite
        if (!b.cbTermsAcceptance.isChecked) {
            setLoading(false)
            showError("Для создания аккаунта примите Пользовательское соглашение и ознакомьтесь с Политикой обработки персональных данных")
            return
        }
        if (!b.cbPersonalDataConsent.isChecked) {
            setLoading(false)
            showError("Для создания аккаунта дайте отдельное согласие на обработку персональных данных")
            return
        }

        // The join response carries the same token, user and refresh fields as a login and is
        // stored the same way, with the invite kept in the employee session.
        val joinResult = safeApiCall {
            api.inviteJoin(
                InviteJoinRequest(
                    phone = phone,
                    password = password,
                    fullName = name,
                    inviteCode = invite,
                    termsAccepted = true,
                    privacyAcknowledged = true,
                    personalDataConsent = true,
                    legalSource = "android",
                    clientVersion = legalClientVersion(),
                    deviceId = DeviceDiagnostics.deviceId(requireContext()),
                )
            )
        }
        when (joinResult) {
            is ApiResult.Success -> {
                val resp = joinResult.data
                saveSessionAndGo(
                    resp.token,
                    resp.user,
                    inviteCode = invite,
                    refreshToken = resp.refreshToken,
                    refreshExpiresAt = resp.refreshExpiresAt,
                    refreshSessionId = resp.sessionId,
                )
            }
            is ApiResult.Error -> {
                // A rejected invite or phone ends the flow with the server's message.
                setLoading(false)
                showError(joinResult.message)
            }
            is ApiResult.NoNetwork -> {
                loginOffline(name, phone, password, invite)
            }
        }
    }

    /**
     * Stores the lowercased email and whether it is verified, meaning emailVerifiedAt is
     * non-blank. A missing or blank email leaves the stored values untouched rather than clearing
     * them.
     */
    private fun cacheAccountEmailFromApiUser(ctx: Context, user: ApiUser) {
        val e = user.email?.trim()?.lowercase().orEmpty()
        if (e.isNotBlank()) {
            UserSession.saveAccountEmail(ctx, e)
            UserSession.saveAccountEmailVerified(ctx, !user.emailVerifiedAt.isNullOrBlank())
        }
    }

    private suspend fun refreshAccountEmailAfterAuth(ctx: Context) {
        // Fetches the current profile with the new token. Any failure is ignored and keeps what
        // was cached before.
        val resp = safeApiCall { api.getMe() }
        if (resp is ApiResult.Success) {
            cacheAccountEmailFromApiUser(ctx, resp.data.user)
        }
    }

    private suspend fun refreshAccountEmailStatusAfterAuth(ctx: Context) {
        // Runs after the profile fetch, so when both succeed its values are the ones kept. An
        // email counts as verified if either the flag is set or a verification time is present.
        val resp = safeApiCall { api.getEmailStatus() }
        if (resp is ApiResult.Success) {
            val status = resp.data
            val e = status.email?.trim()?.lowercase().orEmpty()
            if (e.isNotBlank()) {
                UserSession.saveAccountEmail(ctx, e)
                UserSession.saveAccountEmailVerified(
                    ctx,
                    status.emailVerified || !status.emailVerifiedAt.isNullOrBlank(),
                )
            }
        }
    }

    /** Сохраняем сессию и переходим на главный экран */
    private suspend fun saveSessionAndGo(
        token: String,
        user: ApiUser,
        inviteCode: String? = null,
        emailToSave: String? = null,
        startMasterOnboarding: Boolean = false,
        refreshToken: String? = null,
        refreshExpiresAt: String? = null,
        refreshSessionId: String? = null,
    ) {
        // Everything below depends on the application-level database, preferences and API service,
        // reached through the hosting activity.
        val app = requireActivity().application as PDRApplication
        val ctx = requireContext()
        val appCtx = ctx.applicationContext

        // The server id saved by the previous login decides the cleanup. A different id wipes the
        // local database, the server account cache, the migration checkpoints and the SMS template
        // cache, so the new account starts empty. A blank id means a first login, and only the
        // checkpoints are cleared. The same id keeps everything.
        val previousServerId = UserSession.getLastKnownServerId(ctx)
        if (previousServerId.isNotBlank() && previousServerId != user.userId) {
            // Сменился аккаунт на устройстве — очищаем локальную БД прежнего владельца
            withContext(Dispatchers.IO) {
                // clearAllTables blocks and is not allowed on the main thread, hence the IO
                // dispatcher.
                app.database.clearAllTables()
                clearServerAccountCache(app)
            }
            ctx.getSharedPreferences("pdr_sync_migration", Context.MODE_PRIVATE)
                .edit().clear().apply()
            app.preferences.resetSmsTemplateCache()
        } else if (previousServerId.isBlank()) {
            // Первый вход — очищаем чекпоинты миграций
            withContext(Dispatchers.IO) {
                app.getSharedPreferences("pdr_sync_migration", Context.MODE_PRIVATE)
                    .edit().clear().apply()
            }
        }

        // Сбрасываем ApiClient перед сохранением нового токена
        ApiClient.reset()
        
        // Сохраняем токен и серверный userId
        UserSession.saveApiToken(ctx, token)
        // The token, refresh data, cleared re-authentication flag and server id are written before
        // the authenticated calls below, which are saveEmail, getMe and the email status, so those
        // calls run as the new account. Null refresh fields are passed through as they are.
        UserSession.saveRefreshSession(ctx, refreshToken, refreshExpiresAt, refreshSessionId)
        // Clears the flag that loginOffline checks, so offline login works again after a
        // successful server login.
        UserSession.clearReauthenticationRequired(ctx)
        UserSession.saveServerId(ctx, user.userId)

        // A typed email takes precedence over the server's. Only registration passes one; other
        // logins pass none, so the server email is the one bound.
        val emailFromServer = user.email?.trim()?.lowercase().orEmpty()
        val typedEmail = emailToSave?.trim()?.lowercase().orEmpty()
        val accountEmailToBind = if (typedEmail.isBlank()) emailFromServer else typedEmail
        if (emailFromServer.isNotBlank()) {
            UserSession.saveAccountEmail(ctx, emailFromServer)
            UserSession.saveAccountEmailVerified(ctx, !user.emailVerifiedAt.isNullOrBlank())
        }

        // The typed email is also sent to the server. On success it is stored as unverified. A
        // failed or offline save only shows a toast, and the login carries on.
        if (typedEmail.isNotBlank()) {
            when (val saveResult = safeApiCall { api.saveEmail(EmailSaveRequest(typedEmail)) }) {
                is ApiResult.Success -> {
                    UserSession.saveAccountEmail(ctx, typedEmail)
                    UserSession.saveAccountEmailVerified(ctx, false)
                }
                is ApiResult.Error -> withContext(Dispatchers.Main) {
                    Toast.makeText(ctx, "Не удалось передать email: ${saveResult.message}", Toast.LENGTH_LONG).show()
                }
                is ApiResult.NoNetwork -> withContext(Dispatchers.Main) {
                    Toast.makeText(ctx, "Нет сети — email сохранён в рабочих данных, на сервер передастся при синхронизации", Toast.LENGTH_LONG).show()
                }
            }
        } else if (accountEmailToBind.isNotBlank()) {
            UserSession.saveAccountEmail(ctx, accountEmailToBind)
            UserSession.saveAccountEmailVerified(ctx, !user.emailVerifiedAt.isNullOrBlank())
        }
        // Three more sources then overwrite the cached email in turn: the login's user object, a
        // fresh profile from getMe, and the email status. The last one that succeeds with a
        // non-blank email decides the stored address and its verified flag.
        cacheAccountEmailFromApiUser(ctx, user)
        refreshAccountEmailAfterAuth(ctx)
        refreshAccountEmailStatusAfterAuth(ctx)

        // The plan, its active state, the employee limit and the expiry are cached as the server
        // sent them.
        UserSession.savePlan(ctx, user.plan, user.planActive, user.maxEmployees, user.planExpiresAt)

        // The server's role, not the on-screen toggle, picks the local session type. For an
        // Administrator, the server's invite code is also kept in the session preferences when
        // present.
        if (user.role == "ADMIN") {
            UserSession.loginAsAdmin(ctx, user.phone, UserSession.hashPassword(lastEnteredPassword), user.fullName)
            user.inviteCode?.let {
                ctx.getSharedPreferences("pdr_session", Context.MODE_PRIVATE)
                    .edit().putString("invite_code", it).apply()
            }
        } else {
            // An employee session stores the invite used on this screen, which is empty after a
            // plain login, and the employee is added to the local team list.
            UserSession.loginAsEmployee(
                ctx,
                user.phone,
                UserSession.hashPassword(lastEnteredPassword),
                inviteCode.orEmpty(),
                user.fullName,
            )
            UserSession.addTeamMember(ctx, user.phone, user.fullName)
        }
        // Pricing mode and hourly rate come from the user object on every login.
        UserSession.savePricingSettings(ctx, user.pricingMode, user.hourlyRateRub)

        // Onboarding starts only for a fresh registration that produced an ADMIN account.
        if (startMasterOnboarding && user.role == "ADMIN") {
            MasterOnboardingPreferences.start(ctx, user.userId)
        }

        // Планируем фоновые миграции
        withContext(Dispatchers.IO) {
            // Uses the application context and the application-owned database and services, so the
            // scheduled work holds no reference to the fragment.
            com.garrofen.util.SyncBackgroundWorker.rescheduleAllMigrations(
                context = appCtx,
                db = app.database,
                preferences = app.preferences,
                apiService = app.apiService,
            )
        }

        // Регистрируем FCM-токен на сервере
        FcmHelper.registerToken(appCtx)

        // Данные аккаунта загружаются сразу после входа; вход продолжается при любом результате
        withContext(Dispatchers.IO) { syncAfterSave(app, ctx, appCtx) }

        // Loading ends and navigation happens only after every step above, including the sync. A
        // new registration goes to the workshop onboarding; every other login goes to the home
        // screen.
        withContext(Dispatchers.Main) {
            setLoading(false)
            if (startMasterOnboarding && user.role == "ADMIN") {
                navigateToMasterOnboarding()
            } else {
                navigateToMain()
            }
        }
    }

    /**
     * Локальный вход, когда сервер недоступен.
     *
     * Недоступен, если серверная сессия требует повторной аутентификации.
     * Администратор может войти только под телефоном уже сохранённого на устройстве аккаунта
     * (или если аккаунт ещё не сохранён); при совпадении телефона проверяется пароль.
     */
    private suspend fun loginOffline(
        name: String,
        phone: String,
        password: String,
        invite: String?
    ) {
        val ctx = requireContext()
        // A session the server has marked for re-authentication cannot be reopened offline,
        // whatever the password.
        if (com.garrofen.util.UserSession.requiresReauthentication(ctx)) {
            setLoading(false)
            showError("Серверная сессия недействительна. Для продолжения работы и восстановления синхронизации подключитесь к интернету и войдите в аккаунт заново. Локальные данные сохранены.")
            return
        }
        
        // Shown as a notice even when the offline login then succeeds; the navigation below
        // replaces the screen anyway.
        showError("⚠ Нет соединения с сервером. Вход в офлайн-режиме.")
        
        val cachedPhone = com.garrofen.util.UserSession.getPhone(ctx)
        // When a phone is already stored, a different typed phone is refused. When none is stored,
        // any phone is accepted and there is no saved password to check against.
        if (cachedPhone.isNotBlank() && cachedPhone != phone) {
            setLoading(false)
            showError("Нет сети. Введите телефон существующего аккаунта.")
            return
        }
        // When the phones match, the typed password must match the locally stored one.
        if (cachedPhone == phone && !com.garrofen.util.UserSession.checkPassword(ctx, password)) {
            setLoading(false)
            showError("Неверный пароль")
            return
        }
        // No server role is available here, so the on-screen toggle picks the session type. The
        // hash of the typed password becomes the stored one, so the next offline check compares
        // against it.
        if (isAdmin) {
            com.garrofen.util.UserSession.loginAsAdmin(ctx, phone, UserSession.hashPassword(password), name)
        } else {
            com.garrofen.util.UserSession.loginAsEmployee(ctx, phone, UserSession.hashPassword(password), invite.orEmpty(), name)
            com.garrofen.util.UserSession.addTeamMember(ctx, phone, name)
        }
        withContext(Dispatchers.Main) {
            setLoading(false)
            navigateToMain()
        }
    }

    private fun navigateToMasterOnboarding() {
        // Popping up to the graph root, inclusive, empties the back stack, so Back from onboarding
        // does not return to the login screen.
        findNavController().navigate(
            R.id.action_login_to_master_onboarding_workshop,
            null,
            NavOptions.Builder()
                .setPopUpTo(R.id.nav_graph, true)
                .build(),
        )
    }

    private fun navigateToMain() {
        // Same back-stack clearing as above, here for the home screen.
        findNavController().navigate(
            R.id.action_login_to_home,
            null,
            NavOptions.Builder()
                .setPopUpTo(R.id.nav_graph, true)
                .build()
        )
    }

    /**
     * The message stays visible until the mode changes or a new load starts.
     */
    private fun showError(msg: String) {
        b.tvError.text = msg
        b.tvError.visibility = View.VISIBLE
    }

    private fun showRecoverPasswordForm() {
        val ctx = requireContext()
        // dp() multiplies by the screen density and truncates. At density 2.75, dp(12) is 33 px
        // and dp(18) is 49 px.
        val density = resources.displayMetrics.density

        fun dp(value: Int) = (value * density).toInt()
        // Builds an outlined TextInputLayout with its edit text inside. It returns both: the
        // layout is used to toggle visibility and the edit text to read the value. Helper text is
        // set only when one is given, and password fields get a show/hide toggle.
        fun makeInputField(
            label: String,
            helper: String? = null,
            inputType: Int,
            isPassword: Boolean = false,
        ): Pair<TextInputLayout, TextInputEditText> {
            val layout = TextInputLayout(ctx).apply {
                hint = label
                boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
                setBoxBackgroundColor(Color.parseColor("#121620"))
                setBoxStrokeColor(Color.parseColor("#343B4D"))
                setBoxStrokeColorStateList(android.content.res.ColorStateList.valueOf(Color.parseColor("#343B4D")))
                defaultHintTextColor = android.content.res.ColorStateList.valueOf(Color.parseColor("#AEB8CA"))
                setHintTextColor(android.content.res.ColorStateList.valueOf(Color.parseColor("#AEB8CA")))
                if (!helper.isNullOrBlank()) {
                    this.helperText = helper
                    isHelperTextEnabled = true
                }
                if (isPassword) {
                    endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
                    setEndIconTintList(android.content.res.ColorStateList.valueOf(Color.parseColor("#AEB8CA")))
                }
            }.also {
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Bottom margin spaces the fields vertically inside the form.
                lp.setMargins(0, 0, 0, dp(12))
                it.layoutParams = lp
            }
            val input = TextInputEditText(ctx).apply {
                this.inputType = inputType
                isSingleLine = true
                textSize = 16f
                setTextColor(Color.WHITE)
                setHintTextColor(Color.parseColor("#717B8E"))
            }
            // The edit text is added as the layout's child so the layout can show the label as a
            // hint above it.
            layout.addView(input)
            return layout to input
        }

        // All six fields are created up front; later steps only change which of them are visible.
        val phoneField = makeInputField(
            label = "Номер телефона",
            helper = "Телефон, указанный при регистрации",
            inputType = android.text.InputType.TYPE_CLASS_PHONE,
        )
        val emailField = makeInputField(
            label = "Email для восстановления",
            helper = "Если email был привязан к аккаунту",
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
        )
        val nameField = makeInputField(
            label = "Ваше имя",
            helper = "Для ручной проверки заявки",
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS,
        )
        val codeField = makeInputField(
            label = "Код из письма",
            inputType = android.text.InputType.TYPE_CLASS_NUMBER,
        )
        val newPasswordField = makeInputField(
            label = "Новый пароль",
            helper = "Минимум 8 символов",
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD,
            isPassword = true,
        )
        val confirmPasswordField = makeInputField(
            label = "Повторите новый пароль",
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD,
            isPassword = true,
        )
        val phoneInput = phoneField.second
        val emailInput = emailField.second
        val nameInput = nameField.second
        val codeInput = codeField.second
        val newPasswordInput = newPasswordField.second
        val confirmPasswordInput = confirmPasswordField.second

        val infoText = TextView(ctx).apply {
            text = "Введите телефон и email. Мы отправим код для смены пароля."
            textSize = 14f
            setTextColor(Color.parseColor("#C9C2CE"))
            setPadding(0, 0, 0, dp(14))
        }

        val sendButton = MaterialButton(ctx).apply {
            text = "Получить код"
            isAllCaps = false
            textSize = 15f
            cornerRadius = dp(18)
            backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#FF4B2B"))
            setTextColor(Color.WHITE)
        }

        val fallbackButton = MaterialButton(ctx).apply {
            text = "Нет доступа к email / почта не привязана"
            isAllCaps = false
            textSize = 14f
            backgroundTintList = android.content.res.ColorStateList.valueOf(Color.TRANSPARENT)
            strokeColor = android.content.res.ColorStateList.valueOf(Color.parseColor("#5A5361"))
            strokeWidth = dp(1)
            cornerRadius = dp(18)
            setTextColor(Color.parseColor("#FF6B4A"))
        }

        val sendRegistrationRequestButton = MaterialButton(ctx).apply {
            text = "Отправить заявку на восстановление"
            isAllCaps = false
            textSize = 15f
            cornerRadius = dp(18)
            backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#FF4B2B"))
            setTextColor(Color.WHITE)
            visibility = View.GONE
        }

        val confirmResetButton = MaterialButton(ctx).apply {
            text = "Сменить пароль"
            isAllCaps = false
            textSize = 15f
            cornerRadius = dp(18)
            backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#FF4B2B"))
            setTextColor(Color.WHITE)
            visibility = View.GONE
        }

        // The first step shows only the phone, email, send and fallback controls. Name, code and
        // the new-password fields appear in later steps.
        codeField.first.visibility = View.GONE
        confirmPasswordField.first.visibility = View.GONE
        newPasswordField.first.visibility = View.GONE
        nameField.first.visibility = View.GONE

        // Every view is added once, in this order, and later steps only toggle visibility, so this
        // order is the on-screen order in every step.
        val form = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(
                dp(4),
                dp(4),
                dp(4),
                0
            )
            addView(infoText)
            addView(phoneField.first)
            addView(emailField.first)
            addView(sendButton)
            addView(fallbackButton)
            addView(nameField.first)
            addView(sendRegistrationRequestButton)
            addView(codeField.first)
            addView(newPasswordField.first)
            addView(confirmPasswordField.first)
            addView(confirmResetButton)
        }

        // The scroll view keeps the longest step reachable on small screens.
        val scroll = ScrollView(ctx).apply {
            addView(form)
            setPadding(dp(10), dp(4), dp(10), 0)
        }

        // Created but not shown until the end, so the click handlers below can receive it. The
        // negative button only closes the dialog.
        val dialog = MaterialAlertDialogBuilder(ctx)
            .setTitle("Восстановление пароля")
            .setView(scroll)
            .setNegativeButton("Закрыть", null)
            .create()

        // Switches to the manual request: the name field and request button appear, and the code
        // and new-password fields hide, even if a code was already requested.
        fallbackButton.setOnClickListener {
            infoText.text = "Если email не был привязан, отправьте заявку. Разработчик проверит аккаунт и свяжется с вами."
            nameField.first.visibility = View.VISIBLE
            sendRegistrationRequestButton.visibility = View.VISIBLE
            codeField.first.visibility = View.GONE
            newPasswordField.first.visibility = View.GONE
            confirmPasswordField.first.visibility = View.GONE
            confirmResetButton.visibility = View.GONE
        }

        // A manual request needs only the phone. A blank name is replaced by a placeholder, and
        // the email may be blank.
        sendRegistrationRequestButton.setOnClickListener {
            val name = nameInput.text?.toString()?.trim().orEmpty()
            val phone = phoneInput.text?.toString()?.trim().orEmpty()
            val email = emailInput.text?.toString()?.trim()?.lowercase().orEmpty()
            if (phone.isBlank()) {
                Toast.makeText(ctx, "Введите номер телефона", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Disabled with a progress label so repeated taps cannot send duplicate requests while
            // the coroutine runs.
            sendRegistrationRequestButton.isEnabled = false
            sendRegistrationRequestButton.text = "Отправляем..."
            viewLifecycleOwner.lifecycleScope.launch {
                sendManualRequest(ctx, dialog, sendRegistrationRequestButton, name.ifBlank { "Не указано" }, phone, email)
            }
        }

        // Requires a phone, then a non-blank email, then a well-formed email, in that order; each
        // failure shows a short toast and sends nothing.
        sendButton.setOnClickListener {
            val phone = phoneInput.text?.toString()?.trim().orEmpty()
            val email = emailInput.text?.toString()?.trim()?.lowercase().orEmpty()
            if (phone.isBlank()) {
                Toast.makeText(ctx, "Введите номер телефона", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (email.isBlank()) {
                Toast.makeText(ctx, "Введите email для восстановления", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(ctx, "Введите корректный email", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The button is disabled before the request starts, so it cannot be sent twice.
            sendButton.isEnabled = false
            sendButton.text = "Отправляем..."

            viewLifecycleOwner.lifecycleScope.launch {
                // Receives the validated phone and email together with all the dialog views it may
                // need to update.
                requestRecoveryCode(sendButton, ctx, infoText, phoneField, emailField, phoneInput, emailInput, fallbackButton,
                    nameField, sendRegistrationRequestButton, codeField, newPasswordField, confirmPasswordField, confirmResetButton, phone, email)
            }
        }

        // Phone and email are re-read here, so they can be edited between requesting the code and
        // confirming.
        confirmResetButton.setOnClickListener {
            val phone = phoneInput.text?.toString()?.trim().orEmpty()
            val email = emailInput.text?.toString()?.trim()?.lowercase().orEmpty()
            val code = codeInput.text?.toString()?.trim().orEmpty()
            val password = newPasswordInput.text?.toString()?.trim().orEmpty()
            val confirm = confirmPasswordInput.text?.toString()?.trim().orEmpty()

            if (code.isBlank()) {
                Toast.makeText(ctx, "Введите код из письма", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Length is measured after trimming. An entry with a leading space and 8 other
            // characters passes; 7 characters plus spaces do not.
            if (password.length < 8) {
                Toast.makeText(ctx, "Пароль должен быть минимум 8 символов", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (password != confirm) {
                Toast.makeText(ctx, "Пароли не совпадают", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Disabled with a progress label until the reset request finishes.
            confirmResetButton.isEnabled = false
            confirmResetButton.text = "Сохраняем..."

            viewLifecycleOwner.lifecycleScope.launch {
                showResetPasswordResult(ctx, dialog, confirmResetButton, phone, email, code, password)
            }
        }

        dialog.show()
    }

    private fun setLoading(loading: Boolean) {
        // Disables the main button and both tabs. The role buttons are left enabled.
        b.btnLogin.isEnabled = !loading
        b.btnAuthTabLogin.isEnabled = !loading
        b.btnAuthTabRegister.isEnabled = !loading
        // When loading ends, the label is restored from isRegisterMode.
        b.btnLogin.text = when {
            loading -> "Подождите..."
            isRegisterMode -> "Создать мастерскую"
            else -> "Войти"
        }
        // Only starting a load hides the error. Ending one leaves the error's visibility as it
        // was.
        b.tvError.visibility = if (loading) View.GONE else b.tvError.visibility
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive; any later access to
        // b throws.
        _b = null
    }
}
