/*
 * Declares the Retrofit contract for the app's backend: each suspend method maps to one HTTP verb
 * and a relative path, and Retrofit builds the implementation from these annotations at runtime.
 * Every call returns a Response wrapper, so a non-2xx status arrives as an unsuccessful Response
 * with an error body instead of an exception, while transport failures still throw from the
 * suspend call. Bodies and typed results go through the converter the Retrofit instance was built
 * with. JsonObject, ResponseBody and Map results let callers read payloads the typed models don't
 * cover. Paths carry no leading slash, so they resolve under the base URL's own path instead of
 * replacing it.
 */
package com.garrofen.data.api

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface ApiService {
    /**
     * Fetches the whole finance state in one call. The payment and document calls below return
     * only the touched record or a success flag, so a caller holding this state must merge the
     * result or fetch it again.
     */
    @GET("finance/state")
    suspend fun getFinanceState(): Response<FinanceStateResponse>

    /**
     * Payments have no separate create and update routes. Both go through this one POST with the
     * upsert body.
     */
    @POST("finance/payments/upsert")
    suspend fun upsertFinancePayment(
        @Body body: FinancePaymentUpsertRequest
    ): Response<FinancePaymentResponse>

    /**
     * The id is substituted into the path, so deleting payment 42 sends DELETE
     * finance/payments/42. Only a success flag comes back.
     */
    @DELETE("finance/payments/{paymentId}")
    suspend fun deleteFinancePayment(
        @Path("paymentId") paymentId: Long
    ): Response<SuccessResponse>

    @POST("finance/documents/upsert")
    suspend fun upsertClientDocument(
        @Body body: FinanceDocumentUpsertRequest
    ): Response<FinanceDocumentResponse>

    @DELETE("finance/documents/{documentId}")
    suspend fun deleteClientDocument(
        @Path("documentId") documentId: Long
    ): Response<SuccessResponse>

    /**
     * Unlike the delete above, cancelling is a PATCH that returns the document, so the caller gets
     * the record in its new state.
     */
    @PATCH("finance/documents/{documentId}/cancel")
    suspend fun cancelClientDocument(
        @Path("documentId") documentId: Long
    ): Response<FinanceDocumentResponse>

    @GET("app/version")
    suspend fun getAppVersion(): Response<AppVersionResponse>

    // Auth
    @POST("auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<AuthResponse>

    /**
     * Login and inviteJoin both return AuthResponse, so one success handler can serve both.
     * Register also returns it.
     */
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): Response<AuthResponse>

    @POST("auth/invite/join")
    suspend fun inviteJoin(@Body body: InviteJoinRequest): Response<AuthResponse>

    @POST("auth/reset-request")
    suspend fun resetRequest(@Body body: ResetRequestBody): Response<SuccessResponse>

    /**
     * Returns SessionTokensResponse rather than AuthResponse, so its result needs its own
     * handling.
     */
    @POST("auth/session/upgrade")
    suspend fun upgradeSession(@Body body: SessionUpgradeRequest): Response<SessionTokensResponse>

    // Auth / session
    @GET("auth/me")
    suspend fun getMe(): Response<MeResponse>

    /**
     * Only a success flag comes back. To see the stored profile after saving, call getMe again.
     */
    @PUT("auth/profile")
    suspend fun updateProfile(@Body body: UpdateProfileRequest): Response<SuccessResponse>

    @POST("auth/mobile-web-login-link")
    suspend fun createMobileWebLoginLink(
        @Body body: MobileWebLoginLinkRequest
    ): Response<MobileWebLoginLinkResponse>

    @GET("auth/email/status")
    suspend fun getEmailStatus(): Response<EmailStatusResponse>

    /**
     * The email calls return OkMessageResponse, not SuccessResponse, so their results are read
     * through a different model.
     */
    @POST("auth/email/save")
    suspend fun saveEmail(@Body body: EmailSaveRequest): Response<OkMessageResponse>

    @POST("auth/email/request-verification")
    suspend fun requestEmailVerification(@Body body: EmailCodeRequest): Response<OkMessageResponse>

    @POST("auth/email/verify")
    suspend fun verifyEmail(@Body body: EmailVerifyRequest): Response<OkMessageResponse>

    /**
     * The recovery calls all take separate request types and return OkMessageResponse. Any order
     * between them is enforced by the server, not by this interface.
     */
    @POST("auth/recovery/check-account")
    suspend fun checkRecoveryAccount(
        @Body body: RecoveryCheckRequest
    ): Response<OkMessageResponse>

    @POST("auth/recovery/request-code")
    suspend fun requestRecoveryCode(
        @Body body: RecoveryCodeRequest
    ): Response<OkMessageResponse>

    @POST("auth/recovery/reset-password")
    suspend fun resetPasswordByCode(
        @Body body: RecoveryResetPasswordRequest
    ): Response<OkMessageResponse>

    /**
     * Logout sends a body rather than relying only on request headers, so the caller must build
     * LogoutSessionRequest.
     */
    @POST("auth/logout")
    suspend fun logoutSession(@Body body: LogoutSessionRequest): Response<SuccessResponse>

    @GET("hail-matrix")
    suspend fun getHailMatrixSettings(): Response<HailMatrixSettingsResponse>

    /**
     * The PUT returns the settings model, so the caller can adopt the stored values without a
     * follow-up GET.
     */
    @PUT("hail-matrix")
    suspend fun putHailMatrixSettings(
        @Body body: HailMatrixSettingsRequest
    ): Response<HailMatrixSettingsResponse>

    /**
     * The version endpoint is separate, so a caller can compare versions before downloading the
     * full catalog below.
     */
    @GET("vehicle-catalog/version")
    suspend fun getVehicleCatalogVersion(): Response<VehicleCatalogVersionResponse>

    @GET("vehicle-catalog/catalog")
    suspend fun getVehicleCatalogRaw(): Response<ResponseBody>

    @GET("social-links")
    suspend fun getSocialLinks(): Response<SocialLinksResponse>

    @GET("notifications")
    suspend fun getUserNotifications(): Response<UserNotificationsResponse>

    /**
     * This DELETE on the collection path carries no id, so it clears every notification. The calls
     * below act on one id each.
     */
    @DELETE("notifications")
    suspend fun clearUserNotifications(): Response<SuccessResponse>

    /**
     * Marking as read is a PATCH with no body; the id alone selects the notification.
     */
    @PATCH("notifications/{id}/read")
    suspend fun markUserNotificationRead(
        @Path("id") id: Long
    ): Response<SuccessResponse>

    @DELETE("notifications/{id}")
    suspend fun deleteUserNotification(
        @Path("id") id: Long
    ): Response<SuccessResponse>

    // Requests
    @GET("requests")
    suspend fun getRequests(
        @Query("status") status: String? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("sort") sort: String? = "created_desc",
        @Query("limit") limit: Int = 100,
        @Query("offset") offset: Int = 0,
        @Query("kind") kind: String? = null
    ): Response<RequestsResponse>

    /**
     * Takes the same query as getRequests but parses the body as a JsonObject, so keys not
     * modelled in RequestsResponse can be read. Keep the two parameter lists aligned. The defaults
     * always send sort=created_desc&limit=100&offset=0, and null filters are left out of the URL.
     * Paging past the first 100 rows therefore needs an explicit offset, for example offset=100
     * for the second page.
     */
    @GET("requests")
    suspend fun getRequestsRaw(
        @Query("status") status: String? = null,
        @Query("date_from") dateFrom: String? = null,
        @Query("date_to") dateTo: String? = null,
        @Query("sort") sort: String? = "created_desc",
        @Query("limit") limit: Int = 100,
        @Query("offset") offset: Int = 0,
        @Query("kind") kind: String? = null
    ): Response<JsonObject>

    @GET("requests/{id}")
    suspend fun getRequest(@Path("id") id: Long): Response<SingleRequestResponse>

    /**
     * Completion data has its own GET and PUT under the request id, apart from the main request
     * body.
     */
    @GET("requests/{id}/completion")
    suspend fun getRequestCompletion(@Path("id") id: Long): Response<RequestCompletionResponse>

    @PUT("requests/{id}/completion")
    suspend fun saveRequestCompletion(
        @Path("id") id: Long,
        @Body body: SaveRequestCompletionBody
    ): Response<SaveRequestCompletionResponse>

    @POST("requests")
    suspend fun createRequest(@Body body: CreateRequestBody): Response<SingleRequestResponse>

    /**
     * Sends the full UpdateRequestBody. updateRequestStatus uses the same PUT path but sends only
     * the keys placed in its map.
     */
    @PUT("requests/{id}")
    suspend fun updateRequest(
        @Path("id") id: Long,
        @Body body: UpdateRequestBody
    ): Response<SingleRequestResponse>

    /** Меняет только статус/результат, без перезаписи всего тела заявки */
    @PUT("requests/{id}")
    suspend fun updateRequestStatus(
        @Path("id") id: Long,
        @Body body: Map<String, String>
    ): Response<SingleRequestResponse>

    /**
     * Only a success flag is returned, so callers holding request lists must drop the id
     * themselves.
     */
    @DELETE("requests/{id}")
    suspend fun deleteRequest(@Path("id") id: Long): Response<SuccessResponse>

    @GET("requests/{id}/work-items")
    suspend fun getRequestWorkItems(@Path("id") id: Long): Response<RequestWorkItemsResponse>

    /**
     * The PUT takes the whole work-item list in one body and returns the resulting list.
     */
    @PUT("requests/{id}/work-items")
    suspend fun putRequestWorkItems(
        @Path("id") id: Long,
        @Body body: RequestWorkItemsBody
    ): Response<RequestWorkItemsResponse>

    /**
     * The catalog sits under requests/work-items but is not tied to any request id.
     */
    @GET("requests/work-items/catalog")
    suspend fun getServiceCatalog(): Response<ServiceCatalogResponse>

    /**
     * Returns the single created entry, which the caller adds to any catalog it already holds.
     */
    @POST("requests/work-items/catalog/custom")
    suspend fun createCustomService(
        @Body body: CustomServiceCatalogBody
    ): Response<SingleServiceCatalogResponse>

    /**
     * Sent as a DELETE keyed by the catalog item's own id, not by a request id.
     */
    @DELETE("requests/work-items/catalog/custom/{catalogItemId}")
    suspend fun archiveCustomService(
        @Path("catalogItemId") catalogItemId: Long
    ): Response<SuccessResponse>

    // Damage constructor
    @GET("damage-constructor/settings")
    suspend fun getDamageConstructorSettings(): Response<DamageConstructorSettingsResponse>

    @PUT("damage-constructor/settings")
    suspend fun saveDamageConstructorSettings(
        @Body body: DamageConstructorSettingsRequest
    ): Response<DamageConstructorSettingsResponse>

    /**
     * Damage constructor state is keyed by request id. The settings calls above are not tied to a
     * request.
     */
    @GET("damage-constructor/requests/{id}")
    suspend fun getDamageConstructorState(
        @Path("id") id: Long
    ): Response<DamageConstructorStateResponse>

    @PUT("damage-constructor/requests/{id}")
    suspend fun saveDamageConstructorState(
        @Path("id") id: Long,
        @Body body: DamageConstructorStateBody
    ): Response<DamageConstructorStateResponse>

    // Clients
    @GET("clients")
    suspend fun getClients(): Response<ClientsResponse>

    @GET("clients/{id}")
    suspend fun getClient(@Path("id") id: Long): Response<SingleClientResponse>

    @GET("clients/{id}/vehicles")
    suspend fun getClientVehicles(@Path("id") id: Long): Response<ClientVehiclesResponse>

    /**
     * All vehicle mutations, including delete, return ClientVehiclesResponse. The caller can
     * therefore replace its whole vehicle list from any of them.
     */
    @POST("clients/{id}/vehicles")
    suspend fun createClientVehicle(
        @Path("id") id: Long,
        @Body body: SaveClientVehicleBody
    ): Response<ClientVehiclesResponse>

    @PUT("clients/{id}/vehicles/{vehicleId}")
    suspend fun updateClientVehicle(
        @Path("id") id: Long,
        @Path("vehicleId") vehicleId: Long,
        @Body body: SaveClientVehicleBody
    ): Response<ClientVehiclesResponse>

    @DELETE("clients/{id}/vehicles/{vehicleId}")
    suspend fun deleteClientVehicle(
        @Path("id") id: Long,
        @Path("vehicleId") vehicleId: Long
    ): Response<ClientVehiclesResponse>

    /**
     * A PUT with no body. The two path ids alone select which vehicle becomes primary.
     */
    @PUT("clients/{id}/vehicles/{vehicleId}/primary")
    suspend fun setPrimaryClientVehicle(
        @Path("id") id: Long,
        @Path("vehicleId") vehicleId: Long
    ): Response<ClientVehiclesResponse>

    @POST("clients")
    suspend fun createClient(@Body body: CreateClientBody): Response<SingleClientResponse>

    /**
     * Create and update take different body types even though both return SingleClientResponse.
     */
    @PUT("clients/{id}")
    suspend fun updateClient(
        @Path("id") id: Long,
        @Body body: UpdateClientBody
    ): Response<SingleClientResponse>

    @DELETE("clients/{id}")
    suspend fun deleteClient(@Path("id") id: Long): Response<SuccessResponse>

    // Matrix
    @GET("matrix/{requestId}")
    suspend fun getMatrixItems(@Path("requestId") requestId: Long): Response<MatrixItemsResponse>

    /**
     * Sends every matrix item for the request in one bulk body, with a response type separate from
     * the GET.
     */
    @PUT("matrix/{requestId}")
    suspend fun putMatrixItems(
        @Path("requestId") requestId: Long,
        @Body body: MatrixItemsBulkRequest
    ): Response<MatrixItemsBulkResponse>

    // Photos
    @GET("photos/{requestId}")
    suspend fun getPhotos(@Path("requestId") requestId: Long): Response<PhotosResponse>

    @POST("photos")
    suspend fun uploadPhoto(@Body body: UploadPhotoRequest): Response<SinglePhotoResponse>

    /**
     * Deletion is keyed by the photo's own id, not the request id used by getPhotos.
     */
    @DELETE("photos/{photoId}")
    suspend fun deletePhoto(@Path("photoId") photoId: Long): Response<SuccessResponse>

    // Calendar
    @GET("analytics/calendar")
    suspend fun getCalendar(
        @Query("from") from: String,
        @Query("to") to: String
    ): Response<Map<String, Any>>

    // Work schedule / календарь персонала
    @GET("work-schedule")
    suspend fun getWorkSchedule(): Response<WorkScheduleResponse>

    /**
     * Several days are written in one bulk body.
     */
    @PUT("work-schedule/bulk")
    suspend fun putWorkScheduleBulk(
        @Body body: WorkScheduleBulkRequest
    ): Response<WorkScheduleBulkResponse>

    /**
     * The date string goes into the path as given, and Retrofit encodes reserved characters. A
     * value containing "/" would be sent as %2F, so callers pass a slash-free form.
     */
    @DELETE("work-schedule/{date}")
    suspend fun deleteWorkScheduleDay(
        @Path("date") date: String
    ): Response<SuccessResponse>

    /**
     * Same path as the list GET but with DELETE and no parameter, so it removes the entire
     * schedule.
     */
    @DELETE("work-schedule")
    suspend fun deleteWorkScheduleAll(): Response<SuccessResponse>

    @GET("workload/settings")
    suspend fun getWorkloadSettings(): Response<WorkloadSettingsResponse>

    @PUT("workload/settings")
    suspend fun updateWorkloadSettings(
        @Body body: UpdateWorkloadSettingsRequest
    ): Response<WorkloadSettingsResponse>

    /**
     * The date goes as a query parameter here, not as a path segment as in deleteWorkScheduleDay.
     */
    @GET("workload/day")
    suspend fun getWorkloadDay(
        @Query("date") date: String
    ): Response<WorkloadDayResponse>

    /**
     * Issued as a POST so the conflict criteria can travel in a body, although it returns a check
     * result.
     */
    @POST("workload/conflicts")
    suspend fun checkWorkloadConflicts(
        @Body body: WorkloadConflictRequest
    ): Response<WorkloadConflictResponse>

    // Analytics
    @GET("analytics/stats")
    suspend fun getStats(
        @Query("from") from: String,
        @Query("to") to: String
    ): Response<AnalyticsStatsResponse>

    /**
     * from and to are non-null here and always sent, unlike the optional filters of the PRO
     * analytics calls.
     */
    @GET("analytics/employees")
    suspend fun getEmployeeStats(
        @Query("from") from: String,
        @Query("to") to: String
    ): Response<EmployeesStatsResponse>

    // Team
    @GET("team")
    suspend fun getTeam(): Response<TeamResponse>

    /**
     * Team member ids are Strings, unlike the Long ids used for requests, clients and photos.
     */
    @PUT("team/{userId}/revenue-percent")
    suspend fun updateMemberRevenuePercent(
        @Path("userId") userId: String,
        @Body body: RevenuePercentBody
    ): Response<TeamMemberUpdateResponse>

    @POST("team/{userId}/reset-password")
    suspend fun resetMemberPassword(
        @Path("userId") userId: String,
        @Body body: ResetPasswordBody
    ): Response<SuccessResponse>

    @DELETE("team/{userId}")
    suspend fun removeMember(@Path("userId") userId: String): Response<SuccessResponse>

    @GET("team/invite")
    suspend fun getInviteCode(): Response<InviteResponse>

    /**
     * POST with no body. The new code comes back in the same InviteResponse shape as
     * getInviteCode.
     */
    @POST("team/invite/regenerate")
    suspend fun regenerateInviteCode(): Response<InviteResponse>

    @POST("support/tickets")
    suspend fun createSupportTicket(@Body body: CreateTicketRequest): Response<CreateTicketResponse>

    @GET("support/tickets")
    suspend fun getSupportTickets(): Response<TicketsResponse>

    /**
     * Support ticket ids are Strings as well.
     */
    @GET("support/tickets/{id}")
    suspend fun getSupportTicket(@Path("id") id: String): Response<TicketDetailResponse>

    @DELETE("support/tickets/{id}")
    suspend fun deleteSupportTicket(@Path("id") id: String): Response<SuccessResponse>

    /**
     * Adding a message returns only a success flag. To show the new thread, fetch the ticket
     * again.
     */
    @POST("support/tickets/{id}/messages")
    suspend fun addSupportMessage(
        @Path("id") id: String,
        @Body body: AddMessageRequest
    ): Response<SuccessResponse>

    /**
     * Closing takes a body and returns its own CloseTicketResponse, not a bare success flag.
     */
    @POST("support/tickets/{id}/close")
    suspend fun closeSupportTicket(
        @Path("id") id: String,
        @Body body: CloseTicketRequest
    ): Response<CloseTicketResponse>

    // FCM
    @POST("tokens")
    suspend fun registerFcmToken(@Body body: Map<String, String>): Response<SuccessResponse>

    // Retrofit rejects @Body on a plain @DELETE, so the body-carrying form is declared explicitly
    @HTTP(method = "DELETE", path = "tokens", hasBody = true)
    suspend fun deleteFcmToken(@Body body: Map<String, String>): Response<SuccessResponse>

    // Billing
    @GET("billing/plans")
    suspend fun getBillingPlans(): Response<BillingPlansResponse>

    /**
     * The count is sent as a query parameter, so extra = 3 gives billing/addon-quote?extra=3.
     */
    @GET("billing/addon-quote")
    suspend fun getAddonQuote(@Query("extra") extra: Int): Response<AddonQuoteResponse>

    @POST("billing/orders")
    suspend fun createSubscriptionOrder(@Body body: CreateOrderBody): Response<CreateOrderResponse>

    @POST("billing/promocode/redeem")
    suspend fun redeemPromoCode(@Body body: PromoCodeRedeemRequest): Response<PromoCodeRedeemResponse>

    @GET("workshop/message-template")
    suspend fun getWorkspaceMessageTemplate(): Response<WorkspaceMessageTemplateResponse>

    /**
     * The fully qualified name points into this same package, so it names the same type as an
     * unqualified reference would.
     */
    @PUT("workshop/message-template")
    suspend fun updateWorkspaceMessageTemplate(
        @Body body: com.garrofen.data.api.UpdateWorkspaceMessageTemplateRequest
    ): Response<WorkspaceMessageTemplateResponse>

    @GET("workshop/profile")
    suspend fun getWorkshopProfile(): Response<WorkshopProfileResponse>

    /**
     * Returns the profile model, so the saved profile can be shown without another GET.
     */
    @PUT("workshop/profile")
    suspend fun updateWorkshopProfile(
        @Body body: UpdateWorkshopProfileRequest
    ): Response<WorkshopProfileResponse>

    // Device diagnostics
    @POST("device-diagnostics/heartbeat")
    suspend fun sendDeviceDiagnostics(@Body body: DeviceDiagnosticsBody): Response<Map<String, Any>>

    // ── Backups ────────────────────────────────────────────────────────────
    // Список доступных бэкапов
    @GET("backup/auto/list")
    suspend fun getAutoBackups(): Response<AutoBackupListResponse>

    // Запуск бэкапа в фоне
    @POST("backup/auto/run")
    suspend fun runAutoBackup(): Response<AutoBackupRunResponse>

    // Скачивание файла бэкапа (бинарный)
    @GET("backup/auto/download/{filename}")
    @Streaming
    suspend fun downloadAutoBackup(
        @Path("filename") filename: String
    ): Response<ResponseBody>

    // Лог бэкапов
    @GET("backup/logs")
    suspend fun getBackupLogs(): Response<BackupLogsResponse>

    // Аналитика PRO:
    @GET("analytics/pro/summary")
    suspend fun getProAnalyticsSummary(
        @Query("date_from")   dateFrom:    String? = null,
        @Query("date_to")     dateTo:      String? = null,
        @Query("assigned_to") assignedTo:  String? = null,
    ): Response<ProAnalyticsResponse>

    /**
     * All three filters are optional, and nulls are left out of the URL. With every filter null
     * this is a plain GET analytics/expenses. The keys here are from and to, whereas the PRO
     * summary uses date_from and date_to.
     */
    @GET("analytics/expenses")
    suspend fun getExpenses(
        @Query("from")         from: String? = null,
        @Query("to")           to:   String? = null,
        @Query("assigned_to")  assignedTo: String? = null,
    ): Response<ExpensesResponse>

    @POST("analytics/expenses")
    suspend fun createExpense(@Body body: ExpenseCreateRequest): Response<ExpenseCreateResponse>

    @DELETE("analytics/expenses/{expense_id}")
    suspend fun deleteExpense(@Path("expense_id") expenseId: Long): Response<Map<String, Any>>
}
