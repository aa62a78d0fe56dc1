/*
 * Keeps a local table of per-panel prices, each with four size prices, and converts between that
 * table plus four coefficients held in AppPreferences and the ApiHailMatrixSettings payload.
 * Export reads the DAO and preferences to build the payload. Apply writes a payload back into
 * both. Download fetches settings from the server and applies them. Upload exports local state,
 * sends it, then applies whatever the server confirms, so local data ends up matching the server's
 * copy.
 */
package com.garrofen.data.repository

import com.garrofen.data.api.ApiHailMatrixCoeff
import com.garrofen.data.api.ApiHailMatrixPanel
import com.garrofen.data.api.ApiHailMatrixSettings
import com.garrofen.data.api.ApiHailMatrixSize
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.ApiService
import com.garrofen.data.api.HailMatrixSettingsRequest
import com.garrofen.data.api.safeApiCall
import com.garrofen.data.dao.MatrixPriceDao
import com.garrofen.data.entity.MatrixPriceConfig
import com.garrofen.util.AppPreferences

import kotlinx.coroutines.flow.Flow

class MatrixPriceRepository(private val dao: MatrixPriceDao) {

    fun getAll(): Flow<List<MatrixPriceConfig>> = dao.getAll()

    suspend fun upsert(config: MatrixPriceConfig) = dao.upsert(config)

    suspend fun upsertAll(configs: List<MatrixPriceConfig>) = dao.upsertAll(configs)

    suspend fun deleteById(id: String) = dao.deleteById(id)

    suspend fun deleteAll() = dao.deleteAll()

    suspend fun count(): Int = dao.count()

    /**
     * Keyed by panelId; if two rows share an id, associateBy keeps the later one.
     */
    suspend fun getPriceMap(): Map<String, MatrixPriceConfig> =
        dao.getAllOnce().associateBy { it.panelId }

    suspend fun replaceAll(configs: List<MatrixPriceConfig>) {
        // Delete comes first, so an empty list leaves the table cleared with nothing inserted.
        dao.deleteAll()
        if (configs.isNotEmpty()) dao.upsertAll(configs)
    }

    suspend fun exportSettings(prefs: AppPreferences): ApiHailMatrixSettings {
        val sizes = defaultSizes()
        val coeffs = coeffsFromPrefs(prefs)
        // Prices are listed in S, M, L, XL order, the same order as defaultSizes, and
        // applySettings reads them back by that index.
        val panels = dao.getAllOnce().map { p ->
            ApiHailMatrixPanel(
                id = p.panelId,
                name = p.panelName,
                group = p.groupName,
                prices = listOf(p.priceS, p.priceM, p.priceL, p.priceXL),
                enabled = p.isEnabled,
            )
        }
        return ApiHailMatrixSettings(
            version = 1,
            sizes = sizes,
            coeffs = coeffs,
            panels = panels,
        )
    }

    suspend fun applySettings(settings: ApiHailMatrixSettings, prefs: AppPreferences) {
        // Panels whose trimmed id or name is blank are dropped. Missing prices become 0: for
        // example, prices [100, 200] give priceL = 0 and priceXL = 0.
        val mapped = settings.panels.mapNotNull { p ->
            val id = p.id.trim()
            val name = p.name.trim()
            if (id.isBlank() || name.isBlank()) return@mapNotNull null
            val group = p.group.trim().ifBlank { "Прочее" }
            val prices = p.prices
            MatrixPriceConfig(
                panelId = id,
                panelName = name,
                groupName = group,
                priceS = prices.getOrNull(0) ?: 0,
                priceM = prices.getOrNull(1) ?: 0,
                priceL = prices.getOrNull(2) ?: 0,
                priceXL = prices.getOrNull(3) ?: 0,
                isEnabled = p.enabled,
            )
        }
        // If no valid panel remains, the existing local table is left untouched rather than wiped.
        if (mapped.isNotEmpty()) {
            // Replace the local matrix with the given panels.
            replaceAll(mapped)
        }

        // Apply coefficients (best-effort)
        settings.coeffs.forEach { c ->
            val v = c.value.toFloat()
            // The negated form also skips NaN, not only zero and negative values.
            if (!(v > 0f)) return@forEach
            // Id and label are joined and lowercased so that an English or Russian keyword in
            // either one matches. For example, "glue Вытяжка клеем" hits the glue branch. Only the
            // first matching branch applies, and unmatched coefficients are ignored.
            val id = (c.id + " " + c.label).lowercase()
            when {
                id.contains("aluminium") || id.contains("алюм") -> prefs.setCoeffAluminium(v)
                id.contains("removal") || id.contains("снят") -> prefs.setCoeffRemoval(v)
                id.contains("bodyline") || id.contains("лини") -> prefs.setCoeffBodyline(v)
                id.contains("glue") || id.contains("клей") -> prefs.setCoeffGlue(v)
            }
        }
    }

    suspend fun downloadSettingsFromServer(api: ApiService, prefs: AppPreferences): ApiResult<ApiHailMatrixSettings> {
        return when (val r = safeApiCall { api.getHailMatrixSettings() }) {
            is ApiResult.Success -> {
                // A successful call without settings is reported as an error, and nothing is
                // applied.
                val s = r.data.settings ?: return ApiResult.Error("Сервер не вернул настройки матрицы")
                applySettings(s, prefs)
                ApiResult.Success(s)
            }
            is ApiResult.Error -> r
            ApiResult.NoNetwork -> ApiResult.NoNetwork
        }
    }

    suspend fun uploadSettingsToServer(api: ApiService, prefs: AppPreferences): ApiResult<ApiHailMatrixSettings> {
        val s = exportSettings(prefs)
        return when (val r = safeApiCall { api.putHailMatrixSettings(HailMatrixSettingsRequest(settings = s)) }) {
            is ApiResult.Success -> {
                // If the response carries no settings, the payload just sent is re-applied
                // instead. Otherwise the server's version overwrites the local table and
                // coefficients.
                val confirmed = r.data.settings ?: s
                applySettings(confirmed, prefs)
                ApiResult.Success(confirmed)
            }
            is ApiResult.Error -> r
            ApiResult.NoNetwork -> ApiResult.NoNetwork
        }
    }

    /**
     * These ids are always exported as-is; applySettings does not read sizes back.
     */
    private fun defaultSizes(): List<ApiHailMatrixSize> = listOf(
        ApiHailMatrixSize(id = "S", label = "S (≤1см)"),
        ApiHailMatrixSize(id = "M", label = "M (1–2см)"),
        ApiHailMatrixSize(id = "L", label = "L (2–4см)"),
        ApiHailMatrixSize(id = "XL", label = "XL (4+см)"),
    )

    private fun coeffsFromPrefs(prefs: AppPreferences): List<ApiHailMatrixCoeff> = listOf(
        ApiHailMatrixCoeff(id = "aluminium", label = "Алюминий", value = prefs.getCoeffAluminium().toDouble()),
        ApiHailMatrixCoeff(id = "removal", label = "Снятие детали", value = prefs.getCoeffRemoval().toDouble()),
        ApiHailMatrixCoeff(id = "bodyline", label = "Линии кузова", value = prefs.getCoeffBodyline().toDouble()),
        ApiHailMatrixCoeff(id = "glue", label = "Вытяжка клеем", value = prefs.getCoeffGlue().toDouble()),
    )
}
