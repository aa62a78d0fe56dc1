/*
 * Keeps a workshop's profile in private SharedPreferences and manages its logo files under
 * filesDir/workshop_profile. get and save normalize service directions, per-direction element
 * settings and direction complexes, and store each as a JSON string. Logo images arrive from a
 * content Uri, from a server data URL or from a rotation, and each ends up as a PNG or JPEG file
 * of at most LOGO_MAX_STORED_BYTES. A staged logo is written under a unique
 * "workshop_logo_pending_" name, so the committed "workshop_logo.*" file stays until
 * commitStagedLogo replaces it or discardStagedLogo deletes the staged file. A separate
 * pending-sync flag records the server id that was current when the flag was set.
 */
package com.garrofen.util

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object WorkshopProfilePrefs {
    /**
     * Longest side in pixels of a logo imported through copyLogoFromUri, applied after the coarser
     * power-of-two sampling.
     */
    const val LOGO_MAX_SIDE_PX = 720
    /**
     * 8 MiB (8,388,608 bytes) limit on an imported source file, checked against the declared size
     * and again while copying.
     */
    const val LOGO_MAX_SOURCE_BYTES = 8L * 1024 * 1024
    const val LOGO_REQUIREMENTS_TEXT = "PNG, JPG/JPEG или WebP, до 8 МБ. Изображение автоматически уменьшается до 720 px по длинной стороне."

    val LOGO_ACCEPTED_MIME_TYPES = arrayOf(
        "image/png",
        "image/jpeg",
        "image/jpg",
        "image/pjpeg",
        "image/webp"
    )

    private const val PREFS = "workshop_profile"

    private const val KEY_PENDING_SYNC = "pending_sync"

    private const val KEY_PENDING_OWNER = "pending_sync_owner"

    private const val KEY_LEGAL_NAME = "legal_name"

    private const val KEY_EMAIL = "email"

    private const val KEY_NAME = "name"

    private const val KEY_PHONE = "phone"

    private const val KEY_ADDRESS = "address"

    private const val KEY_INN = "inn"

    private const val KEY_OGRN = "ogrn"

    private const val KEY_BANK = "bank"

    private const val KEY_STAMP = "stamp"

    private const val KEY_VAT = "vat_text"

    private const val KEY_LOGO_PATH = "logo_path"

    private const val KEY_SERVICE_DIRECTIONS = "service_directions"

    private const val KEY_DIRECTION_ELEMENT_SETTINGS = "direction_element_settings"

    private const val KEY_DIRECTION_COMPLEXES = "direction_complexes"

    /**
     * Limit for a logo file written by this object, and for data URLs in both directions:
     * 1,000,000 bytes.
     */
    private const val LOGO_MAX_STORED_BYTES = 1_000_000

    /**
     * Canonical direction codes mapped to their display names, in insertion order. A code found
     * here always takes this name, and any code missing from the map is treated as custom.
     */
    private val directionNames = linkedMapOf(
        "pdr" to "Удаление вмятин без покраски",
        "pdr_paint" to "Удаление вмятин под покрас",
        "paint" to "Малярные работы",
        "straightening" to "Рихтовка",
        "polish" to "Полировка",
        "chip_restoration" to "Реставрация сколов и царапин",
        "glass" to "Ремонт автостёкл",
        "tint" to "Тонировка",
        "film" to "Оклейка в пленку"
    )

    /**
     * Trims the code and folds legacy aliases into current codes, for example " finish " becomes
     * "polish" and "body" becomes "straightening". Unknown codes come back trimmed but otherwise
     * unchanged.
     */
    fun normalizeDirectionCode(rawCode: String): String =
        when (rawCode.trim()) {
            "body" -> "straightening"
            "optics", "detailing", "finish" -> "polish"
            else -> rawCode.trim()
        }

    /**
     * Returns the canonical name for a known or aliased code, otherwise the trimmed fallback, so
     * "optics" yields the polish name and "custom1" yields fallback.trim().
     */
    fun directionDisplayName(code: String, fallback: String = ""): String {
        val normalized = normalizeDirectionCode(code)
        return directionNames[normalized] ?: fallback.trim()
    }

    fun get(context: Context): WorkshopProfile {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A stored value that decodes to nothing or normalizes to nothing (malformed JSON, "[]",
        // only blank codes) falls back to PDR, just like an absent key. The result is therefore
        // never empty.
        val directions = if (p.contains(KEY_SERVICE_DIRECTIONS)) {
            normalizeServiceDirections(
                decodeServiceDirections(p.getString(KEY_SERVICE_DIRECTIONS, "").orEmpty())
            ).ifEmpty { listOf(WorkshopServiceDirection("pdr", directionNames.getValue("pdr"))) }
        } else {
            // Without saved directions, PDR is the default.
            listOf(WorkshopServiceDirection("pdr", directionNames.getValue("pdr")))
        }
        // A missing or malformed settings string decodes to an empty map, and missing or malformed
        // complexes decode to an empty list.
        val directionElementSettings = normalizeDirectionElementSettings(
            decodeDirectionElementSettings(p.getString(KEY_DIRECTION_ELEMENT_SETTINGS, "").orEmpty())
        )
        val directionComplexes = normalizeDirectionComplexes(
            decodeDirectionComplexes(p.getString(KEY_DIRECTION_COMPLEXES, "").orEmpty())
        )
        // Constructor arguments are positional, so this order must match WorkshopProfile's
        // parameter order. Missing keys read as "".
        return WorkshopProfile(
            p.getString(KEY_NAME, "") ?: "",
            p.getString(KEY_PHONE, "") ?: "",
            p.getString(KEY_ADDRESS, "") ?: "",
            p.getString(KEY_INN, "") ?: "",
            p.getString(KEY_OGRN, "") ?: "",
            p.getString(KEY_BANK, "") ?: "",
            p.getString(KEY_STAMP, "") ?: "",
            p.getString(KEY_VAT, "") ?: "",
            p.getString(KEY_LOGO_PATH, "") ?: "",
            directions,
            directionElementSettings,
            directionComplexes
        )
    }

    /**
     * Trims every text field and normalizes all three collections before encoding. Because the
     * directions key is always written, later get calls take the stored branch. apply() writes
     * asynchronously, but an immediate get on the same preferences already sees the new values.
     */
    fun save(context: Context, profile: WorkshopProfile) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_NAME, profile.name.trim())
            .putString(KEY_PHONE, profile.phone.trim())
            .putString(KEY_ADDRESS, profile.address.trim())
            .putString(KEY_INN, profile.inn.trim())
            .putString(KEY_OGRN, profile.ogrn.trim())
            .putString(KEY_BANK, profile.bankDetails.trim())
            .putString(KEY_STAMP, profile.stampText.trim())
            .putString(KEY_VAT, profile.vatText.trim())
            .putString(KEY_LOGO_PATH, profile.logoPath.trim())
            .putString(KEY_SERVICE_DIRECTIONS, encodeServiceDirections(normalizeServiceDirections(profile.serviceDirections.orEmpty())))
            .putString(
                KEY_DIRECTION_ELEMENT_SETTINGS,
                encodeDirectionElementSettings(normalizeDirectionElementSettings(profile.directionElementSettings))
            )
            .putString(KEY_DIRECTION_COMPLEXES, encodeDirectionComplexes(normalizeDirectionComplexes(profile.directionComplexes)))
            .apply()
    }

    /**
     * Maps each item to its normalized code. Known codes get their canonical name and isCustom =
     * false. Custom codes keep their trimmed name and are dropped if that name is blank.
     * Duplicates after aliasing keep the first item: [body/"A", straightening/"B"] becomes a
     * single straightening entry. The cap of 30 applies after deduplication.
     */
    private fun normalizeServiceDirections(items: List<WorkshopServiceDirection>): List<WorkshopServiceDirection> =
        items
            .mapNotNull { item ->
                val code = normalizeDirectionCode(item.code)
                if (code.isBlank()) {
                    null
                } else {
                    val canonicalName = directionNames[code] ?: item.name.trim()
                    WorkshopServiceDirection(code, canonicalName, !directionNames.containsKey(code))
                        .takeIf { it.name.isNotBlank() }
                }
            }
            .distinctBy { it.code }
            .take(30)

    /**
     * buildMap keeps insertion order, and get/put here work on the map under construction.
     */
    private fun normalizeDirectionElementSettings(items: Map<String, List<String>>): Map<String, List<String>> =
        buildMap<String, List<String>> {
            items.forEach { (rawCode, rawElementIds) ->
                val code = normalizeDirectionCode(rawCode)
                // Example: {"optics":[a,b], "polish":[b,c]} yields {"polish":[a,b,c]}, capped at
                // 64 ids per direction.
                if (code.isNotBlank()) {
                    // Settings of codes that normalize to the same direction are merged.
                    put(code, (get(code).orEmpty() + rawElementIds).distinct().take(64))
                }
            }
        }

    /**
     * Only the code and directionName are rewritten. A complex with an unknown code keeps its own
     * directionName. No deduplication happens here, and at most 100 complexes are kept.
     */
    private fun normalizeDirectionComplexes(items: List<WorkshopDirectionComplex>): List<WorkshopDirectionComplex> =
        items
            .mapNotNull { item ->
                val code = normalizeDirectionCode(item.directionCode)
                if (code.isBlank()) {
                    null
                } else {
                    val canonicalName = directionNames[code] ?: item.directionName
                    item.copy(directionCode = code, directionName = canonicalName)
                }
            }
            .take(100)

    /**
     * Legal name and email are written only by saveExtended and are not part of WorkshopProfile.
     */
    fun getLegalName(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LEGAL_NAME, "") ?: ""

    fun getEmail(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_EMAIL, "") ?: ""

    /**
     * Makes two separate apply() edits: save first, then the legal name and email. A reader can
     * briefly see the new profile next to the old legal name and email.
     */
    fun saveExtended(context: Context, profile: WorkshopProfile, legalName: String, email: String) {
        save(context, profile)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LEGAL_NAME, legalName.trim())
            .putString(KEY_EMAIL, email.trim())
            .apply()
    }

    /**
     * Stores the current UserSession server id with the flag, so callers can compare pendingOwner
     * against the active account before syncing.
     */
    fun markPendingSync(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_PENDING_SYNC, true)
            .putString(KEY_PENDING_OWNER, UserSession.getServerId(context))
            .apply()
    }

    fun hasPendingSync(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(KEY_PENDING_SYNC, false)

    fun pendingOwner(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PENDING_OWNER, "") ?: ""

    /**
     * Removes the owner along with clearing the flag, so pendingOwner returns "" afterwards.
     */
    fun clearPendingSync(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_PENDING_SYNC, false)
            .remove(KEY_PENDING_OWNER)
            .apply()
    }

    /**
     * Any JSON error makes runCatching return an empty list. Because runCatching is inline, the
     * blank-input return exits the whole function.
     */
    private fun decodeServiceDirections(raw: String): List<WorkshopServiceDirection> = runCatching {
        if (raw.isBlank()) return emptyList()
        val array = JSONArray(raw)
        val result = mutableListOf<WorkshopServiceDirection>()
        val seen = mutableSetOf<String>()
        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            val code = item.optString("code").trim()
            val name = item.optString("name").trim()
            // Entries need a non-blank code and name. seen.add keeps only the first entry for each
            // raw code, before alias normalization runs.
            if (code.isNotBlank() && name.isNotBlank() && seen.add(code)) {
                result += WorkshopServiceDirection(code, name, item.optBoolean("isCustom", false))
            }
        }
        result
    }.getOrDefault(emptyList())

    private fun encodeServiceDirections(items: List<WorkshopServiceDirection>): String {
        val array = JSONArray()
        // Caps at 30 distinct codes before blank entries are filtered out, so blank entries still
        // take up slots.
        items.distinctBy { it.code }.take(30).forEach { item ->
            if (item.code.isNotBlank() && item.name.isNotBlank()) {
                array.put(
                    JSONObject().apply {
                        put("code", item.code)
                        put("name", item.name)
                        put("isCustom", item.isCustom)
                    }
                )
            }
        }
        return array.toString()
    }

    /**
     * Non-array values are skipped. Element ids are trimmed, blanks dropped, and then deduplicated
     * and capped at 64. A malformed string yields an empty map.
     */
    private fun decodeDirectionElementSettings(raw: String): Map<String, List<String>> = runCatching {
        if (raw.isBlank()) return emptyMap()
        val root = JSONObject(raw)
        val result = linkedMapOf<String, List<String>>()
        val keys = root.keys()
        while (keys.hasNext()) {
            val code = keys.next()
            val array = root.optJSONArray(code) ?: continue
            val elementIds = mutableListOf<String>()
            for (index in 0 until array.length()) {
                array.optString(index).trim().takeIf { it.isNotBlank() }?.let(elementIds::add)
            }
            if (code.isNotBlank()) {
                result[code] = elementIds.distinct().take(64)
            }
        }
        result
    }.getOrDefault(emptyMap())

    private fun encodeDirectionElementSettings(items: Map<String, List<String>>): String {
        val root = JSONObject()
        // Only the first 30 entries in map iteration order are written, so settings for any later
        // directions are lost on save.
        items.entries.take(30).forEach { (code, elementIds) ->
            if (code.isNotBlank()) {
                root.put(code, JSONArray(elementIds.distinct().take(64)))
            }
        }
        return root.toString()
    }

    private fun decodeDirectionComplexes(raw: String): List<WorkshopDirectionComplex> = runCatching {
        if (raw.isBlank()) return emptyList()
        val array = JSONArray(raw)
        val result = mutableListOf<WorkshopDirectionComplex>()
        // can is the validity rule for a complex: non-blank code and name plus at least one
        // element id. limit means only the first 100 array slots are inspected, including invalid
        // ones.
        val (can, limit) = Pair({ code: String, name: String, elementIds: List<String> ->
                code.isNotBlank() && name.isNotBlank() && elementIds.isNotEmpty()
            },
            minOf(array.length(), 100))
        for (index in 0 until limit) {
            val item = array.optJSONObject(index) ?: continue
            val code = item.optString("directionCode").trim()
            val name = item.optString("name").trim()
            val elementIds = item.optJSONArray("elementIds")
                ?.let { elementArray ->
                    (0 until elementArray.length()).mapNotNull { elementIndex ->
                        elementArray.optString(elementIndex).trim().takeIf { it.isNotBlank() }
                    }
                }
                ?.distinct()
                ?.take(64)
                ?: emptyList()
            if (can(code, name, elementIds)) {
                result += WorkshopDirectionComplex(
                    clientUid = item.optString("clientUid"),
                    directionCode = code,
                    directionName = item.optString("directionName"),
                    name = name,
                    elementIds = elementIds,
                    elementNames = item.optJSONArray("elementNames")
                        ?.let { elementNameArray ->
                            (0 until elementNameArray.length()).mapNotNull { nameIndex ->
                                elementNameArray.optString(nameIndex).trim().takeIf { it.isNotBlank() }
                            }
                        }
                        ?.distinct()
                        ?.take(64)
                        ?: emptyList()
                )
            }
        }
        result
    }.getOrDefault(emptyList())

    private fun encodeDirectionComplexes(items: List<WorkshopDirectionComplex>): String {
        val array = JSONArray()
        items.take(100).forEach { item ->
            if (item.directionCode.isNotBlank() && item.name.isNotBlank() && item.elementIds.isNotEmpty()) {
                array.put(
                    JSONObject().apply {
                        put("clientUid", item.clientUid)
                        put("directionCode", item.directionCode)
                        put("directionName", item.directionName)
                        put("name", item.name)
                        put("elementIds", JSONArray(item.elementIds.distinct().take(64)))
                        // Element names are not deduplicated here, while decoding deduplicates
                        // them, so a round trip can shorten this list.
                        put("elementNames", JSONArray(item.elementNames.take(64)))
                    }
                )
            }
        }
        return array.toString()
    }

    /**
     * The default argument reads the path currently saved in the profile. Blank paths do nothing,
     * and all errors are swallowed.
     */
    fun deleteStoredLogo(context: Context, path: String = get(context).logoPath) {
        val source = path.takeIf { it.isNotBlank() }?.let(::File) ?: return
        val root = File(context.filesDir, "workshop_profile")
        runCatching {
            // Compares canonical paths, so a "..", a symlink or a sibling folder like
            // "workshop_profile2" cannot pass the prefix test. Only files inside the logo folder
            // are deleted.
            if (source.canonicalPath.startsWith(root.canonicalPath + File.separator)) source.delete()
        }
    }

    /**
     * Accepts only a base64 data URL whose type is png, jpeg or webp (image/jpg is rejected). It
     * returns the absolute path of the written file. A blank input removes the current stored logo
     * and returns "". Every failure throws IllegalStateException via error().
     */
    fun saveLogoDataUrl(context: Context, dataUrl: String, fileName: String = ""): String {
        val raw = dataUrl.trim()
        if (raw.isBlank()) {
            deleteStoredLogo(context)
            return ""
        }
        val match = Regex("^data:(image/(?:png|jpeg|webp));base64,(.+)$", RegexOption.IGNORE_CASE)
            .matchEntire(raw)
            ?: error("Сервер вернул неподдерживаемый формат логотипа")
        val mime = match.groupValues[1].lowercase(Locale.ROOT)
        val bytes = runCatching { Base64.decode(match.groupValues[2], Base64.DEFAULT) }
            .getOrElse { error("Не удалось декодировать логотип с сервера") }
        if (bytes.isEmpty()) error("Сервер вернул пустой логотип")
        if (bytes.size > LOGO_MAX_STORED_BYTES) error("Размер логотипа с сервера превышает 1 МБ")
        // Decoding only the bounds reads the image header without allocating pixels. Non-positive
        // dimensions mean the bytes are not an image BitmapFactory can read.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) error("Сервер вернул некорректное изображение логотипа")
        val dir = File(context.filesDir, "workshop_profile").apply { mkdirs() }
        // Removes only committed "workshop_logo.*" files. Staged "workshop_logo_pending_*" files
        // do not match that prefix and are kept.
        dir.listFiles()?.filter { it.name.startsWith("workshop_logo.") }?.forEach { it.delete() }
        val extension = when (mime) {
            "image/jpeg" -> "jpg"
            "image/webp" -> "webp"
            else -> "png"
        }
        return File(dir, "workshop_logo.$extension").also { it.writeBytes(bytes) }.absolutePath
    }

    /**
     * Copies the Uri into a uniquely named cache file, checks its signature and size, then
     * decodes, downscales and saves it. With staged = true the result is a pending file that still
     * has to be committed. The temp copy is deleted in every outcome.
     */
    fun copyLogoFromUri(context: Context, uri: Uri, staged: Boolean = false): String {
        val tempDir = File(context.cacheDir, "workshop_logo_import").apply { mkdirs() }
        val source = File(tempDir, "selected_${System.nanoTime()}.img")
        try {
            copyLogoSourceToTemp(context, uri, source)
            if (!isSupportedLogoFile(source)) {
                error("Поддерживаются только PNG, JPG/JPEG и WebP")
            }

            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(source.absolutePath, bounds)
            val sourceWidth = bounds.outWidth
            val sourceHeight = bounds.outHeight
            if (sourceWidth <= 0 || sourceHeight <= 0) error("Выбранный файл не является корректным изображением")

            val decodeOptions = BitmapFactory.Options().apply {
                // Sampling reduces memory before the exact resize. For 4000×3000 the sample is 4,
                // so the decode is about 1000×750, and scaleToMaxSide then gives 720×540.
                inSampleSize = calculateInSampleSize(sourceWidth, sourceHeight, 1440)
                inPreferredConfig = Bitmap.Config.ARGB_8888
                inMutable = true
            }
            val decoded = BitmapFactory.decodeFile(source.absolutePath, decodeOptions)
                ?: error("Не удалось прочитать изображение логотипа")
            val resized = scaleToMaxSide(decoded, LOGO_MAX_SIDE_PX)
            // scaleToMaxSide returns the same bitmap when no resize is needed. Recycling it in
            // that case would break the save.
            if (resized !== decoded) decoded.recycle()
            return try {
                saveProcessedLogo(context, resized, staged)
            } finally {
                resized.recycle()
            }
        } finally {
            source.delete()
        }
    }

    /**
     * Always writes the rotated image as a new staged file and leaves the source file untouched.
     * The caller gets the new path and decides whether to commit or discard it.
     */
    fun rotateLogoForPreview(context: Context, path: String): String {
        val source = path.takeIf { it.isNotBlank() }?.let(::File)
            ?.takeIf { it.exists() && it.isFile }
            ?: error("Сначала загрузите логотип")
        val options = BitmapFactory.Options().apply {
            inPreferredConfig = Bitmap.Config.ARGB_8888
            inMutable = true
        }
        val decoded = BitmapFactory.decodeFile(source.absolutePath, options)
            ?: error("Не удалось прочитать изображение логотипа")
        val rotated = try {
            Bitmap.createBitmap(
                decoded,
                0,
                0,
                decoded.width,
                decoded.height,
                Matrix().apply { postRotate(90f) },
                true
            )
        } catch (e: Throwable) {
            decoded.recycle()
            throw e
        }
        return try {
            saveProcessedLogo(context, rotated, staged = true)
        } finally {
            // createBitmap can return the source instance itself, and this check prevents
            // recycling that instance twice.
            if (rotated !== decoded) rotated.recycle()
            decoded.recycle()
        }
    }

    /**
     * Tries lossless PNG first. If that exceeds the byte limit, it falls back to JPEG at falling
     * quality. A non-staged save first deletes the committed logo so only one extension remains.
     */
    private fun saveProcessedLogo(context: Context, bitmap: Bitmap, staged: Boolean): String {
        val dir = File(context.filesDir, "workshop_profile").apply { mkdirs() }
        val baseName = if (staged) "workshop_logo_pending_${System.nanoTime()}" else "workshop_logo"
        if (!staged) {
            dir.listFiles()?.filter { it.name.startsWith("workshop_logo.") }?.forEach { it.delete() }
        }
        val png = ByteArrayOutputStream().use { output ->
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) error("Не удалось обработать изображение логотипа")
            output.toByteArray()
        }
        if (png.size <= LOGO_MAX_STORED_BYTES) {
            return File(dir, "$baseName.png").also { it.writeBytes(png) }.absolutePath
        }

        // JPEG has no alpha channel, so transparent pixels are drawn over white first. Otherwise
        // they would come out black.
        val flattened = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        Canvas(flattened).apply {
            drawColor(Color.WHITE)
            drawBitmap(bitmap, 0f, 0f, null)
        }
        return try {
            var quality = 90
            var jpeg: ByteArray
            // Quality drops by 5 after each attempt. The tries are 90, 85, …, 55, eight in all,
            // and the loop stops early once the result fits.
            do {
                jpeg = ByteArrayOutputStream().use { output ->
                    if (!flattened.compress(Bitmap.CompressFormat.JPEG, quality, output)) error("Не удалось обработать изображение логотипа")
                    output.toByteArray()
                }
                quality -= 5
            } while (jpeg.size > LOGO_MAX_STORED_BYTES && quality >= 55)
            if (jpeg.size > LOGO_MAX_STORED_BYTES) error("Логотип не удалось уменьшить до безопасного размера")
            File(dir, "$baseName.jpg").also { it.writeBytes(jpeg) }.absolutePath
        } finally {
            flattened.recycle()
        }
    }

    private fun copyLogoSourceToTemp(context: Context, uri: Uri, target: File) {
        val resolver: ContentResolver = context.contentResolver
        // The declared size, when the provider reports it, rejects large files before any copying.
        // It can be missing or wrong, so the loop below counts the real bytes as well.
        val declaredSize = queryLongColumn(resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null), OpenableColumns.SIZE)
        if (declaredSize != null && declaredSize > LOGO_MAX_SOURCE_BYTES) error("Размер логотипа превышает 8 МБ")
        val input = resolver.openInputStream(uri) ?: error("Не удалось открыть файл логотипа")
        var total = 0L
        input.use { source ->
            target.outputStream().use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val read = source.read(buffer)
                    if (read < 0) break
                    // A zero-length read adds nothing, and the loop keeps reading.
                    if (read == 0) continue
                    total += read
                    // Stops as soon as the running total passes 8 MiB, so an oversized stream is
                    // never fully copied. The caller's finally deletes the partial file.
                    if (total > LOGO_MAX_SOURCE_BYTES) error("Размер логотипа превышает 8 МБ")
                    output.write(buffer, 0, read)
                }
            }
        }
        // Rejects a source that produced no bytes, even when the provider declared no size.
        if (total <= 0L || !target.exists() || target.length() <= 0L) error("Выбран пустой файл логотипа")
    }

    /**
     * Checks content rather than name or MIME type. It reads up to 12 header bytes in a single
     * read and compares them with fixed per-format signatures: 3 bytes are needed for the first
     * check, 8 for the second, and 12 for the RIFF…WEBP container.
     */
    private fun isSupportedLogoFile(file: File): Boolean {
        val header = ByteArray(12)
        val read = file.inputStream().use { it.read(header) }
        if (read < 3) return false
        val jpeg = header[0] == 0xFF.toByte() && header[1] == 0xD8.toByte() && header[2] == 0xFF.toByte()
        val png = read >= 8 && byteArrayOf(
            0x89.toByte(), 0x50.toByte(), 0x4E.toByte(), 0x47.toByte(),
            0x0D.toByte(), 0x0A.toByte(), 0x1A.toByte(), 0x0A.toByte()
        ).indices.all { header[it] == byteArrayOf(
            0x89.toByte(), 0x50.toByte(), 0x4E.toByte(), 0x47.toByte(),
            0x0D.toByte(), 0x0A.toByte(), 0x1A.toByte(), 0x0A.toByte()
        )[it] }
        val webp = read >= 12 &&
            String(header.copyOfRange(0, 4), Charsets.US_ASCII) == "RIFF" &&
            String(header.copyOfRange(8, 12), Charsets.US_ASCII) == "WEBP"
        return jpeg || png || webp
    }

    /**
     * Only "workshop_logo_pending*" files are moved into place. Any other existing path is treated
     * as already committed and returned unchanged, and a blank or missing path returns "".
     */
    fun commitStagedLogo(context: Context, path: String): String {
        if (path.isBlank()) return ""
        val source = File(path)
        if (!source.exists()) return ""
        if (!source.name.startsWith("workshop_logo_pending")) return source.absolutePath
        val dir = File(context.filesDir, "workshop_profile").apply { mkdirs() }
        dir.listFiles()?.filter { it.name.startsWith("workshop_logo.") }?.forEach { it.delete() }
        // Keeps the staged file's extension (png or jpg from saveProcessedLogo), so the committed
        // name reflects the real format.
        val extension = source.extension.lowercase(Locale.ROOT).ifBlank { "png" }
        val target = File(dir, "workshop_logo.$extension")
        // renameTo can fail, for example across file systems. In that case the file is copied and
        // the staged original removed.
        if (!source.renameTo(target)) {
            source.copyTo(target, overwrite = true)
            source.delete()
        }
        return target.absolutePath
    }

    /**
     * Deletes only pending-named files inside the logo folder and ignores every error, so passing
     * a committed path does nothing.
     */
    fun discardStagedLogo(context: Context, path: String) {
        if (path.isBlank()) return
        val source = File(path)
        val root = File(context.filesDir, "workshop_profile")
        runCatching {
            if (source.name.startsWith("workshop_logo_pending") &&
                source.canonicalPath.startsWith(root.canonicalPath + File.separator)
            ) {
                source.delete()
            }
        }
    }

    /**
     * Produces the same data URL form that saveLogoDataUrl accepts. Files that are missing, empty
     * or over the stored limit give "". The MIME type comes from the extension, with png as the
     * default.
     */
    fun logoDataUrl(path: String): String {
        val file = path.takeIf { it.isNotBlank() }?.let(::File)
            ?.takeIf { it.exists() && it.isFile && it.length() > 0L && it.length() <= LOGO_MAX_STORED_BYTES }
            ?: return ""
        val mime = when (file.extension.lowercase(Locale.ROOT)) {
            "jpg", "jpeg" -> "image/jpeg"
            "webp" -> "image/webp"
            else -> "image/png"
        }
        // NO_WRAP keeps the base64 on one line, as the data URL needs.
        val encoded = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        return "data:$mime;base64,$encoded"
    }

    /**
     * Returns only the file name, and only when the file still exists. Otherwise it returns "".
     */
    fun logoFileName(path: String): String =
        path.takeIf { it.isNotBlank() }?.let(::File)?.takeIf { it.exists() }?.name.orEmpty()

    @Suppress("unused")
    private fun validateLogoSource(context: Context, uri: Uri) {
        val resolver: ContentResolver = context.contentResolver
        val displayName = queryColumn(resolver.query(uri, null, null, null, null), OpenableColumns.DISPLAY_NAME)
        val declaredSize = queryLongColumn(resolver.query(uri, null, null, null, null), OpenableColumns.SIZE)
        if (declaredSize != null && declaredSize > LOGO_MAX_SOURCE_BYTES) {
            error("Размер логотипа превышает 8 МБ")
        }
        val mimeType = resolver.getType(uri)?.lowercase(Locale.ROOT).orEmpty()
        val extension = displayName.substringAfterLast('.', "").lowercase(Locale.ROOT)
        val allowedExtensions = setOf("png", "jpg", "jpeg", "webp")

        val supported = mimeType in LOGO_ACCEPTED_MIME_TYPES || extension in allowedExtensions
        if (!supported) {
            error("Поддерживаются только PNG, JPG/JPEG и WebP")
        }
        if (declaredSize == null || declaredSize == 0L) {
            var total = 0L
            resolver.openInputStream(uri).use { input ->
                if (input == null) error("Не удалось открыть файл логотипа")
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    total += read
                    if (total > LOGO_MAX_SOURCE_BYTES) {
                        error("Размер логотипа превышает 8 МБ")
                    }
                }
            }
        }
    }

    /**
     * Reads a string column from the first row and closes the cursor. A null cursor, a missing
     * column or an empty result gives "".
     */
    private fun queryColumn(cursor: Cursor?, columnName: String): String {
        if (cursor == null) return ""
        cursor.use {
            val index = it.getColumnIndex(columnName)
            if (index >= 0 && it.moveToFirst()) {
                return it.getString(index).orEmpty()
            }
        }
        return ""
    }

    /**
     * Same lookup for a long column. A null value or a negative size gives null, so callers treat
     * the size as unknown.
     */
    private fun queryLongColumn(cursor: Cursor?, columnName: String): Long? {
        if (cursor == null) return null
        cursor.use {
            val index = it.getColumnIndex(columnName)
            if (index >= 0 && it.moveToFirst() && !it.isNull(index)) {
                val value = it.getLong(index)
                if (value >= 0L) return value
            }
        }
        return null
    }

    /**
     * Keeps the aspect ratio and truncates to whole pixels, at least 1 each. For 10000×5 with
     * maxSide 720 the scale is 0.072, so the height of 0.36 becomes 1.
     */
    private fun scaleToMaxSide(bitmap: Bitmap, maxSide: Int): Bitmap {
        val sourceMax = maxOf(bitmap.width, bitmap.height)
        if (sourceMax <= maxSide) return bitmap
        val scale = maxSide.toDouble() / sourceMax.toDouble()
        val targetWidth = (bitmap.width * scale).toInt().coerceAtLeast(1)
        val targetHeight = (bitmap.height * scale).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }

    /**
     * Doubles the sample until the longest side divided by it fits, so the result is always a
     * power of two. For 1440 it is 1; for 1441 it is 2; for 5000 it is 4, since 5000/4 = 1250.
     */
    private fun calculateInSampleSize(width: Int, height: Int, maxSide: Int): Int {
        val largest = maxOf(width, height)
        var sample = 1
        while (largest / sample > maxSide) sample *= 2
        return sample.coerceAtLeast(1)
    }
}
