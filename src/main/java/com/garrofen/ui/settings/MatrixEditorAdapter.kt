/*
 * Shows an editable list of size-based prices (S, M, L, XL) per panel, grouped by group name. Each
 * row keeps the config it was bound to, writes edited prices back when a price field loses focus,
 * and sends only real changes to onSave. Toggle and delete clicks go to the caller's callbacks,
 * and the delete button is hidden for built-in panel ids.
 */
package com.garrofen.ui.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.garrofen.R
import com.garrofen.data.entity.MatrixPriceConfig
import com.garrofen.databinding.ItemMatrixEditorRowBinding

class MatrixEditorAdapter(
    private val configs: List<MatrixPriceConfig>,
    private val builtinIds: Set<String>,
    private val onSave: (MatrixPriceConfig) -> Unit,
    private val onToggle: (MatrixPriceConfig) -> Unit,
    private val onDelete: (MatrixPriceConfig) -> Unit
) : RecyclerView.Adapter<MatrixEditorAdapter.VH>() {

    inner class VH(private val binding: ItemMatrixEditorRowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Holds the config currently shown in this row, updated after each save, so that flush
         * compares against the last value sent.
         */
        private var boundConfig: MatrixPriceConfig? = null

        init {
            // 失去焦点时提交价格
            val listener = View.OnFocusChangeListener { _, hasFocus -> if (!hasFocus) flush() }
            // One shared listener means leaving any of the four fields saves all four prices
            // together.
            binding.etEditorS.onFocusChangeListener = listener
            binding.etEditorM.onFocusChangeListener = listener
            binding.etEditorL.onFocusChangeListener = listener
            binding.etEditorXl.onFocusChangeListener = listener
        }

        private fun flush() {
            val cfg = boundConfig ?: return
            // Blank or non-numeric text becomes 0, which bind in turn shows as a blank field.
            val s = binding.etEditorS.text?.toString()?.toIntOrNull() ?: 0
            val m = binding.etEditorM.text?.toString()?.toIntOrNull() ?: 0
            val l = binding.etEditorL.text?.toString()?.toIntOrNull() ?: 0
            val xl = binding.etEditorXl.text?.toString()?.toIntOrNull() ?: 0
            val updated = cfg.copy(priceS = s, priceM = m, priceL = l, priceXL = xl)
            // Only differing prices trigger a save, e.g. typing 120 over 100 in S saves, while
            // just tabbing through unchanged fields does not.
            if (updated.priceS != cfg.priceS || updated.priceM != cfg.priceM ||
                updated.priceL != cfg.priceL || updated.priceXL != cfg.priceXL) {
                boundConfig = updated
                onSave(updated)
            }
        }

        fun bind(config: MatrixPriceConfig, showGroup: Boolean) {
            boundConfig = config

            // 仅在组首行显示分组名
            binding.tvEditorGroup.visibility = if (showGroup) View.VISIBLE else View.GONE
            if (showGroup) binding.tvEditorGroup.text = config.groupName

            binding.tvPanelNameEditor.text = config.panelName

            // 只在文字不同时才 setText
            fun syncField(et: EditText, value: Int) {
                // Zero or negative prices show as an empty field, not "0".
                val display = if (value > 0) value.toString() else ""
                // Skipping identical text keeps the cursor in place when a row is rebound with the
                // value the user just typed.
                if (et.text?.toString() != display) {
                    et.setText(display)
                    et.setSelection(display.length)
                }
            }
            syncField(binding.etEditorS, config.priceS)
            syncField(binding.etEditorM, config.priceM)
            syncField(binding.etEditorL, config.priceL)
            syncField(binding.etEditorXl, config.priceXL)

            // 启用/禁用视觉区分
            binding.root.alpha = if (config.isEnabled) 1f else 0.45f
            binding.btnTogglePanel.apply {
                setIconResource(if (config.isEnabled) R.drawable.ic_check else R.drawable.ic_close)
                // Reads boundConfig at click time so the toggle callback receives any prices saved
                // since bind.
                setOnClickListener { onToggle(boundConfig ?: config) }
            }

            // 内置配置隐藏删除，自定义配置显示删除
            binding.btnDeletePanel.apply {
                visibility = if (builtinIds.contains(config.panelId)) View.INVISIBLE else View.VISIBLE
                setOnClickListener { onDelete(config) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemMatrixEditorRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(h: VH, pos: Int) {
        val config = configs[pos]
        // A group header shows on the first row and wherever the group name changes, e.g. groups
        // A, A, B show headers at positions 0 and 2.
        val showGroup = pos == 0 || configs[pos - 1].groupName != config.groupName
        h.bind(config, showGroup)
    }

    override fun getItemCount() = configs.size
}
