/*
 * Fetches the social links from the server and handles the result on the main dispatcher. On
 * success it builds a dialog in code with a grey hint and one row each for Telegram and VK. Errors
 * and a missing network become toasts instead. makeSocialRow turns each URL into a card that opens
 * it through the fragment, or into a dimmed, inert placeholder when the URL is blank.
 * makeRoundIcon supplies the circular backdrop behind each icon.
 */
package com.garrofen.ui.profile

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.safeApiCall

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadSocialLinks(fragment: ProfileFragment, ctx: Context) {
    val result = safeApiCall { ApiClient.get(ctx).getSocialLinks() }
    withContext(Dispatchers.Main) {
        // The request can outlast the fragment. Once the fragment is detached, neither a dialog
        // nor a toast is shown.
        if (!fragment.isAdded) return@withContext
        when (result) {
            is ApiResult.Success -> {
                // Null URLs become empty strings, which makeSocialRow treats as not configured
                // because it checks isNotBlank.
                val tg = result.data.telegramUrl ?: ""
                val vk = result.data.vkUrl ?: ""
                val box = LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(4, 2, 4, 0)
                }
                val hint = TextView(ctx).apply {
                    text = "Официальные группы 4PDR"
                    textSize = 14f
                    setTextColor(Color.parseColor("#A8A2AD"))
                    setPadding(0, 0, 0, 14)
                }
                box.addView(hint)
                box.addView(makeSocialRow(ctx, fragment, "Telegram", "Открыть группу в Telegram",
                    tg, R.drawable.ic_social_telegram, Color.parseColor("#229ED9")))
                box.addView(makeSocialRow(ctx, fragment, "ВКонтакте", "Открыть группу ВКонтакте",
                    vk, R.drawable.ic_social_vk, Color.parseColor("#0077FF")))
                // The only button is a negative one with a null listener, so pressing it just
                // dismisses the dialog.
                MaterialAlertDialogBuilder(ctx).setTitle("Социальные сети").setView(box)
                    .setNegativeButton("Закрыть", null).show()
            }
            is ApiResult.Error -> Toast.makeText(ctx, result.message, Toast.LENGTH_LONG).show()
            is ApiResult.NoNetwork -> Toast.makeText(ctx, "Нет соединения с сервером", Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * Returns a fresh oval filled with the brand colour, so each row gets its own drawable instance.
 */
private fun makeRoundIcon(color: Int): GradientDrawable =
    GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(color)
    }

/**
 * Builds one card row: icon, title and subtitle column, then arrow. The result is wrapped in a
 * vertical container whose bottom padding of 10 spaces the card from the next one outside its
 * rounded background.
 */
private fun makeSocialRow(
    context: Context, fragment: ProfileFragment, title: String, subtitle: String,
    url: String, iconRes: Int, iconBg: Int
): View {
    // Rows without a configured link are dimmed and not clickable
    val hasLink = url.isNotBlank()
    val row = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(14, 12, 12, 12)
        alpha = if (hasLink) 1f else 0.45f
        isClickable = hasLink
        isFocusable = hasLink
        background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 18f
            setColor(Color.parseColor("#17141D"))
            setStroke(1, Color.parseColor("#3A3543"))
        }
        // Setting a click listener also makes a view clickable, so it is attached only when a link
        // exists. The captured url is passed to openSocialUrl.
        if (hasLink) setOnClickListener { fragment.openSocialUrl(url) }
    }
    val icon = FrameLayout(context).apply {
        background = makeRoundIcon(iconBg)
        foregroundGravity = Gravity.CENTER
    }
    val image = ImageView(context).apply {
        setImageResource(iconRes)
        scaleType = ImageView.ScaleType.CENTER
        imageTintList = ColorStateList.valueOf(Color.WHITE)
    }
    // Sizes here are raw pixels, not dp: a 34 by 34 image centred in a 52 by 52 circle. Their size
    // on screen therefore changes with display density.
    icon.addView(image, FrameLayout.LayoutParams(34, 34, Gravity.CENTER))
    row.addView(icon, LinearLayout.LayoutParams(52, 52))
    val body = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(14, 0, 0, 0)
    }
    val titleView = TextView(context).apply {
        text = title
        textSize = 16f
        typeface = Typeface.DEFAULT_BOLD
        setTextColor(Color.WHITE)
    }
    val subView = TextView(context).apply {
        // Blank links swap the subtitle and the arrow for placeholder text, so the dimmed row
        // shows why it does nothing.
        text = if (hasLink) subtitle else "Ссылка пока не настроена"
        textSize = 12f
        setTextColor(Color.parseColor("#A8A2AD"))
        setPadding(0, 3, 0, 0)
    }
    body.addView(titleView)
    body.addView(subView)
    // A width of 0 with weight 1 lets the text column take all the width left after the 52 px icon
    // and the 34 px arrow.
    row.addView(body, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

    val arrow = TextView(context).apply {
        text = if (hasLink) "›" else "—"
        textSize = 28f
        gravity = Gravity.CENTER
        setTextColor(Color.parseColor("#A8A2AD"))
    }
    row.addView(arrow, LinearLayout.LayoutParams(34, 52))

    return LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(0, 0, 0, 10)
        addView(row)
    }
}
