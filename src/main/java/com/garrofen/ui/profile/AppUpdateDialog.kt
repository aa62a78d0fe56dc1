/*
 * Turns the server's app-version result into UI. On success it finds the latest remote code and
 * compares it with the installed code 24. It also decides whether the update is mandatory, then
 * shows a Material dialog with a headline, version lines, notes and changelog. A download action
 * is offered only for a newer version, and it opens RuStore or downloads the APK depending on the
 * build. Error and no-network results become long toasts.
 */
package com.garrofen.ui.profile

import android.content.Context
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.AppVersionResponse
import com.garrofen.util.AppUpdateDownloadHelper
import com.garrofen.util.DistributionUpdateHelper

internal fun ProfileFragment.showAppUpdateResult(result: ApiResult<AppVersionResponse>, ctx: Context) {
        if (!isAdded) return
        when (result) {
            is ApiResult.Success -> {
                val data = result.data
                // Takes the first positive code among the three fields, so latest_version_code 0
                // and version_code 27 give 27; if all are zero the result is 0, meaning unknown.
                val latest = listOf(
                    data.latest_version_code,
                    data.version_code,
                    data.current_version_code
                ).firstOrNull { it > 0 } ?: 0
                val name = data.version_name ?: data.version ?: ""
                // The installed version code is fixed at 24, matching the label below. For
                // example, latest 25 marks a new version, 20 marks a newer install, and 0 marks
                // neither.
                val current = 24
                val hasNewVersion = latest > current
                val isNewerInstalled = latest > 0 && latest < current
                // A server minimum above the installed code forces mandatory status even when all
                // flags are false, e.g. min_supported_version_code 30.
                val minSupportedRequired = data.min_supported_version_code > 0 && current < data.min_supported_version_code
                val isMandatory = data.is_required || data.required || data.force_update || minSupportedRequired
                val notes = (data.notes ?: "").trim()
                // Sources are tried in order, skipping empty lists and blank text, and only the
                // text forms are split into lines.
                val changelog = (
                    data.changelog_items?.takeIf { it.isNotEmpty() }
                        ?: data.changelog_list?.takeIf { it.isNotEmpty() }
                        ?: data.changelog_text?.takeIf { it.isNotBlank() }?.parseChangelogLines()
                        ?: data.changelog?.takeIf { it.isNotBlank() }?.parseChangelogLines()
                        ?: emptyList()
                    )
                val changelogBlock = if (changelog.isNotEmpty()) {
                    changelog.joinToString("\n") { "$it" }
                } else {
                    "Описание версии пока не заполнено."
                }
                val headline = when {
                    hasNewVersion && isMandatory -> "Доступно обязательное обновление приложения."
                    hasNewVersion -> "Доступна новая версия приложения."
                    isNewerInstalled -> "У вас установлена версия новее, чем опубликованная на сервере."
                    else -> "У вас установлена актуальная версия."
                }
                val remoteVersionLabel = when {
                    hasNewVersion -> "Новая версия"
                    else -> "На сервере"
                }
                val currentSummary = buildString {
                    appendLine(headline)
                    appendLine("")
                    appendLine("Установлена: 1.2 (код 24)")
                    // The code suffix is left out when latest is 0.
                    append("$remoteVersionLabel: $name${if (latest > 0) " (код $latest)" else ""}")
                    if (notes.isNotBlank()) {
                        appendLine("")
                        appendLine("")
                        appendLine("Примечание:")
                        append(notes)
                    }
                    appendLine("")
                    appendLine("")
                    append("Что нового:")
                    appendLine("")
                    append(changelogBlock)
                }
                // Without a server URL, a trailing "api/" is stripped from BASE_URL and the
                // download path is appended.
                val downloadUrl = data.download_url ?: data.apk_url ?: "${com.garrofen.data.api.ApiClient.BASE_URL.removeSuffix("api/")}download/GarroFen.apk"
                val dialog = MaterialAlertDialogBuilder(ctx)
                    .setTitle("")
                    .setMessage(currentSummary)
                    .setCancelable(true)
                // The download button appears only for a newer version with a non-blank URL;
                // otherwise a single positive button just dismisses the dialog.
                if (hasNewVersion && downloadUrl.isNotBlank()) {
                    val downloadLabel = if (DistributionUpdateHelper.isRuStoreBuild()) {
                        "Открыть RuStore"
                    } else {
                        "Скачать APK"
                    }
                    dialog.setPositiveButton(
                        downloadLabel
                    ) { _, _ ->
                        if (DistributionUpdateHelper.isRuStoreBuild()) {
                            DistributionUpdateHelper.openRuStoreAppPage(requireContext())
                        } else {
                            AppUpdateDownloadHelper.downloadApk(requireActivity(), downloadUrl)
                        }
                    }
                    dialog.setNegativeButton("", null)
                } else {
                    dialog.setPositiveButton("", null)
                }
                dialog.show()
            }
            is ApiResult.Error -> Toast.makeText(ctx, result.message, Toast.LENGTH_LONG).show()
            is ApiResult.NoNetwork -> Toast.makeText(ctx, "Нет соединения с сервером", Toast.LENGTH_LONG).show()
        }
    }

/**
 * Trims every line and drops blank ones, so " a\n\n b " yields a and b.
 */
private fun String.parseChangelogLines(): List<String> {
        return lines()
            .map { it.trim() }
            .filter { it.isNotBlank() }
    }
