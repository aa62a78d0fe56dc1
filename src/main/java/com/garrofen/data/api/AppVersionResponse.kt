/*
 * Holds the reply to an app version check: version numbers, update flags, changelog text or item
 * lists, and where and when an APK was published.
 */
package com.garrofen.data.api

/**
 * Every property has a default, so an instance can be built with no arguments; several fields
 * overlap, such as three required-update flags and two download locations.
 */
data class AppVersionResponse(
    val ok: Boolean = false,
    val version: String? = null,
    val version_name: String? = null,
    val version_code: Int = 0,
    val latest_version_code: Int = 0,
    val current_version_code: Int = 0,
    val min_supported_version_code: Int = 0,
    val is_required: Boolean = false,
    val required: Boolean = false,
    val force_update: Boolean = false,
    val changelog: String? = null,
    val changelog_text: String? = null,
    val changelog_items: List<String>? = null,
    val changelog_list: List<String>? = null,
    val apk_url: String? = null,
    val download_url: String? = null,
    val apk_path: String? = null,
    val apk_size: Long = 0,
    val uploaded_at: String? = null,
    val published_at: String? = null,
    val notes: String? = null
)
