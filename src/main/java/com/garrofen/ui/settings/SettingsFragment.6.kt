package com.garrofen.ui.settings

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.R
import com.garrofen.util.WorkshopProfilePrefs
import java.io.File

class SettingsFragment : Fragment() {

    companion object

    private var workshopLogoDialogImageView: ImageView? = null
    private var workshopLogoDialogPreviewBitmap: Bitmap? = null
    private var workshopLogoDialogPath: String = ""
    private var workshopLogoDialogOriginalPath: String = ""
    private lateinit var workshopLogoPickerLauncher: ActivityResultLauncher<Array<String>>

    // Edits the workshop details; a newly picked or rotated logo stays staged until the dialog is saved.
    private fun showWorkshopProfileDialog() {
        val context = requireContext()
        val profile = WorkshopProfilePrefs.get(context)
        // Both paths start equal. Any later difference means a new or rotated logo is staged and
        // not yet saved.
        workshopLogoDialogOriginalPath = profile.logoPath
        workshopLogoDialogPath = profile.logoPath

        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 12, 48, 20)
        }

        val legalNameInput = showField(context, form, "Юридическое наименование", WorkshopProfilePrefs.getLegalName(context))
        val nameInput = showField(context, form, "Название мастерской", profile.name)
        val phoneInput = showField(context, form, "Телефон", profile.phone)
        val emailInput = showField(context, form, "Email мастерской", WorkshopProfilePrefs.getEmail(context))
        val addressInput = showField(context, form, "Адрес", profile.address, multiline = true)
        val innInput = showField(context, form, "ИНН", profile.inn)
        val ogrnInput = showField(context, form, "ОГРН / ОГРНИП", profile.ogrn)
        val vatInput = showField(context, form, "НДС", profile.vatText)
        val bankDetailsInput = showField(context, form, "Банковские реквизиты", profile.bankDetails, multiline = true)
        val stampTextInput = showField(context, form, "Текст печати / примечание", profile.stampText, multiline = true)

        val logoSection = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(4), dp(16), dp(10))
        }
        logoSection.addView(TextView(context).apply {
            text = "Логотип мастерской"
            textSize = 16f
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            setPadding(0, dp(4), 0, dp(2))
        })
        logoSection.addView(TextView(context).apply {
            text = "PNG, JPG/JPEG или WebP, до 8 МБ. Изображение автоматически уменьшается до 720 px по длинной стороне."
            textSize = 11f
            alpha = 0.72f
            setPadding(0, 0, 0, dp(6))
        })

        workshopLogoDialogImageView = ImageView(context).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = "Логотип мастерской"
            setPadding(dp(6), dp(4), dp(6), dp(4))
        }
        val logoPreview = workshopLogoDialogImageView!!
        val uploadButton = showLogoActionButton(context, "Загрузить", R.drawable.ic_photo_library, "Загрузить логотип") {
            workshopLogoPickerLauncher.launch(WorkshopProfilePrefs.LOGO_ACCEPTED_MIME_TYPES)
        }
        val rotateButton = showLogoActionButton(context, "Повернуть", R.drawable.ic_rotate_right, "Повернуть логотип на 90 градусов") {
            val currentPath = workshopLogoDialogPath
            // Rotation needs an existing file. A blank path, or one whose file is gone, gets a
            // hint instead of an exception.
            if (currentPath.isBlank() || !File(currentPath).exists()) {
                Toast.makeText(context, "Сначала загрузите логотип", Toast.LENGTH_SHORT).show()
                return@showLogoActionButton
            }
            // If rotation fails, the current path and preview stay as they were and only the error
            // message is shown.
            runCatching {
                WorkshopProfilePrefs.rotateLogoForPreview(context, currentPath)
            }.onSuccess { rotatedPath ->
                if (currentPath != workshopLogoDialogOriginalPath) {
                    WorkshopProfilePrefs.discardStagedLogo(context, currentPath)
                }
                workshopLogoDialogPath = rotatedPath
                updateWorkshopLogoDialogPreview()
            }.onFailure { error ->
                Toast.makeText(context, error.message ?: "Не удалось повернуть логотип", Toast.LENGTH_LONG).show()
            }
        }
        val deleteButton = showLogoActionButton(context, "Удалить", R.drawable.ic_delete, "Удалить логотип") {
            // Delete only clears the staged path. The original file stays on disk so Cancel can
            // still restore it; Save then stores an empty path.
            if (workshopLogoDialogPath != workshopLogoDialogOriginalPath) {
                WorkshopProfilePrefs.discardStagedLogo(context, workshopLogoDialogPath)
            }
            workshopLogoDialogPath = ""
            updateWorkshopLogoDialogPreview()
        }

        val actionColumn = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(uploadButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(36)).apply { bottomMargin = dp(3) })
            addView(rotateButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(36)).apply { bottomMargin = dp(3) })
            addView(deleteButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(36)))
        }
        val logoRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(logoPreview, LinearLayout.LayoutParams(dp(94), dp(108)).apply { marginEnd = dp(10) })
            addView(actionColumn, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        logoSection.addView(logoRow, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))
        // This runs once after the views exist, so an already stored logo is shown as soon as the
        // dialog opens.
        updateWorkshopLogoDialogPreview()

        val profileScrollView = ScrollView(context).apply {
            isFillViewport = false
            clipToPadding = false
            addView(form)
        }

        val dialogLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                text = "Все поля необязательные. Данные используются в клиентском Акте и синхронизируются с мастерской."
                textSize = 13f
                alpha = 0.76f
                setPadding(48, 8, 48, 8)
            })
            addView(logoSection, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            // Zero height with weight 1 lets the form scroll while the logo section stays fixed
            // above it.
            addView(profileScrollView, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                1f
            ))
        }
        var keepStagedLogoOnSave = false

        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle("Реквизиты мастерской")
            .setView(dialogLayout)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", null)
            .create()
        dialog.setOnDismissListener {
            // Closing without a successful save deletes a staged logo file. The original file is
            // never deleted here, so cancelling leaves the stored logo untouched.
            if (!keepStagedLogoOnSave && workshopLogoDialogPath != workshopLogoDialogOriginalPath) {
                WorkshopProfilePrefs.discardStagedLogo(context, workshopLogoDialogPath)
            }
            // The drawable is cleared before the bitmap is recycled, so the view never draws a
            // recycled bitmap.
            workshopLogoDialogImageView?.setImageDrawable(null)
            workshopLogoDialogPreviewBitmap?.recycle()
            workshopLogoDialogPreviewBitmap = null
            workshopLogoDialogImageView = null
            // Resetting these fields means the next dialog starts from the stored profile, not
            // from leftover state.
            workshopLogoDialogPath = ""
            workshopLogoDialogOriginalPath = ""
        }
        dialog.setOnShowListener {
            val displayHeight = context.resources.displayMetrics.heightPixels
            // The dialog is sized to 72% of screen height, e.g. 2400 px gives 1728 px. The
            // weighted scroll view below takes whatever height the hint and logo section leave.
            val formHeight = (displayHeight * 0.72f).toInt()
            dialogLayout.layoutParams = (dialogLayout.layoutParams
                ?: ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    formHeight
                )).apply {
                height = formHeight
            }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
                dialog.dismiss()
            }
            // The listener is attached here rather than in the builder so the dialog stays open
            // when save fails. A builder listener would close it on every click.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val success = WorkshopProfilePrefs.save(
                    context,
                    nameInput.text.toString(),
                    legalNameInput.text.toString(),
                    addressInput.text.toString(),
                    phoneInput.text.toString(),
                    emailInput.text.toString(),
                    workshopLogoDialogPath,
                    innInput.text.toString(),
                    ogrnInput.text.toString(),
                    bankDetailsInput.text.toString(),
                    stampTextInput.text.toString(),
                    vatInput.text.toString()
                )
                if (success) {
                    // This has to be set before dismiss() below, because the dismiss listener
                    // reads it to decide whether to delete the staged logo that was just saved.
                    keepStagedLogoOnSave = true
                    binding.tvWorkshopName.text = nameInput.text.toString()
                    binding.tvWorkshopAddress.text = addressInput.text.toString()
                    updateWorkshopBrand(nameInput.text.toString(), workshopLogoDialogPath)
                    dialog.dismiss()
                    Toast.makeText(context, "Данные мастерской сохранены", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "Не удалось сохранить данные мастерской", Toast.LENGTH_LONG).show()
                }
            }
        }
        dialog.show()
    }

    private fun showField(context: Context, parent: LinearLayout, label: String, value: String?, multiline: Boolean = false): EditText {
        val input = EditText(context).apply {
            hint = label
            // A null stored value shows as an empty field, and saving it then passes an empty
            // string.
            setText(value.orEmpty())
            inputType = if (multiline) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
            if (multiline) minLines = 2
        }
        parent.addView(input, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))
        return input
    }

    private fun showLogoActionButton(
        context: Context,
        label: String,
        iconRes: Int,
        description: String,
        onClick: () -> Unit
    ): MaterialButton {
        return MaterialButton(context).apply {
            text = label
            isAllCaps = false
            textSize = 12f
            contentDescription = description
            icon = ContextCompat.getDrawable(context, iconRes)
            iconPadding = dp(6)
            // Both minimum widths are zeroed because TextView and View each keep their own
            // minimum. Together they let the button shrink to the narrow action column.
            minWidth = 0
            minimumWidth = 0
            minimumHeight = dp(38)
            val orange = Color.parseColor("#FF5722")
            backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
            strokeColor = ColorStateList.valueOf(orange)
            strokeWidth = dp(1)
            setTextColor(orange)
            iconTint = ColorStateList.valueOf(orange)
            setPadding(dp(8), 0, dp(8), 0)
            setOnClickListener { onClick() }
        }
    }

}
