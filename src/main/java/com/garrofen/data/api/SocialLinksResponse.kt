package com.garrofen.data.api

import com.google.gson.annotations.SerializedName

/**
 * Ответ со ссылками Telegram/VK.
 */
data class SocialLinksResponse(
    @SerializedName("telegram_url") val telegramUrl: String? = null,
    @SerializedName("vk_url") val vkUrl: String? = null,
    @SerializedName("has_telegram") val hasTelegram: Boolean = false,
    @SerializedName("has_vk") val hasVk: Boolean = false,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
