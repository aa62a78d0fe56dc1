/*
 * Binds the damage part card layout. It has three buttons for adding another damage to the same
 * part, editing and removing, plus text views for the part's name, price and summary. bind finds
 * the six views under the card root in a fixed order and builds the binding only when all exist.
 * Both inflate overloads produce the view and defer to bind.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.garrofen.R;

public final class ItemDamageConstructorPartBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * The three buttons are public final fields set once in the constructor. A caller reaches them
   * directly, and the references never change for the binding's life.
   */
  @NonNull
  public final MaterialButton btnAddDamageSamePart;

  @NonNull
  public final MaterialButton btnEditDamagePart;

  @NonNull
  public final MaterialButton btnRemoveDamagePart;

  @NonNull
  public final TextView tvDamagePartName;

  @NonNull
  public final TextView tvDamagePartPrice;

  @NonNull
  public final TextView tvDamagePartSummary;

  private ItemDamageConstructorPartBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnAddDamageSamePart, @NonNull MaterialButton btnEditDamagePart,
      @NonNull MaterialButton btnRemoveDamagePart, @NonNull TextView tvDamagePartName,
      @NonNull TextView tvDamagePartPrice, @NonNull TextView tvDamagePartSummary) {
    this.rootView = rootView;
    this.btnAddDamageSamePart = btnAddDamageSamePart;
    this.btnEditDamagePart = btnEditDamagePart;
    this.btnRemoveDamagePart = btnRemoveDamagePart;
    this.tvDamagePartName = tvDamagePartName;
    this.tvDamagePartPrice = tvDamagePartPrice;
    this.tvDamagePartSummary = tvDamagePartSummary;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDamageConstructorPartBinding inflate(@NonNull LayoutInflater inflater) {
    // The card is inflated alone and not attached; this is the same as passing null and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDamageConstructorPartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the card rather than parent, and parent still supplies
    // layout params. Attaching then happens by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_damage_constructor_part, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the buttons first, then the text views. If the buttons exist but tv_damage_part_price
   * is absent, five lookups run and the fifth returns null. The exception names that id, and the
   * sixth lookup is never tried.
   */
  @NonNull
  public static ItemDamageConstructorPartBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      id = R.id.btn_add_damage_same_part;
      MaterialButton btnAddDamageSamePart = ViewBindings.findChildViewById(rootView, id);
      if (btnAddDamageSamePart == null) {
        break missingId;
      }

      id = R.id.btn_edit_damage_part;
      MaterialButton btnEditDamagePart = ViewBindings.findChildViewById(rootView, id);
      if (btnEditDamagePart == null) {
        break missingId;
      }

      id = R.id.btn_remove_damage_part;
      MaterialButton btnRemoveDamagePart = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveDamagePart == null) {
        break missingId;
      }

      id = R.id.tv_damage_part_name;
      TextView tvDamagePartName = ViewBindings.findChildViewById(rootView, id);
      if (tvDamagePartName == null) {
        break missingId;
      }

      id = R.id.tv_damage_part_price;
      TextView tvDamagePartPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvDamagePartPrice == null) {
        break missingId;
      }

      id = R.id.tv_damage_part_summary;
      TextView tvDamagePartSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvDamagePartSummary == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView here, only after all six views were found.
      return new ItemDamageConstructorPartBinding((MaterialCardView) rootView, btnAddDamageSamePart,
          btnEditDamagePart, btnRemoveDamagePart, tvDamagePartName, tvDamagePartPrice,
          tvDamagePartSummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
