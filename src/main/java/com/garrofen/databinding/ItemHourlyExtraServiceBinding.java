package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garrofen.R;

/**
 * Binds a row for one extra service with a name field and a price field, each a TextInputEditText
 * paired with a TextInputLayout. inflate builds the row under an optional parent and calls bind,
 * which looks up the four views by id and returns them as final public fields. Each edit view and
 * each layout view is looked up separately, so both members of a pair must carry their own ids in
 * the layout.
 */
public final class ItemHourlyExtraServiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etServiceName;

  @NonNull
  public final TextInputEditText etServicePrice;

  /**
   * This is found by its own id, not derived from etServiceName.
   */
  @NonNull
  public final TextInputLayout tilServiceName;

  @NonNull
  public final TextInputLayout tilServicePrice;

  private ItemHourlyExtraServiceBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etServiceName, @NonNull TextInputEditText etServicePrice,
      @NonNull TextInputLayout tilServiceName, @NonNull TextInputLayout tilServicePrice) {
    this.rootView = rootView;
    this.etServiceName = etServiceName;
    this.etServicePrice = etServicePrice;
    this.tilServiceName = tilServiceName;
    this.tilServicePrice = tilServicePrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHourlyExtraServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHourlyExtraServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent given here only shapes layout params unless attachToParent is true. In that case
    // the row is added after the parent's existing children.
    View root = inflater.inflate(R.layout.item_hourly_extra_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHourlyExtraServiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The edit texts are looked up before their layouts, so if all four ids are missing, the error
    // names et_service_name.
    missingId: {
      id = R.id.et_service_name;
      TextInputEditText etServiceName = ViewBindings.findChildViewById(rootView, id);
      if (etServiceName == null) {
        break missingId;
      }

      id = R.id.et_service_price;
      TextInputEditText etServicePrice = ViewBindings.findChildViewById(rootView, id);
      if (etServicePrice == null) {
        break missingId;
      }

      id = R.id.til_service_name;
      TextInputLayout tilServiceName = ViewBindings.findChildViewById(rootView, id);
      if (tilServiceName == null) {
        break missingId;
      }

      id = R.id.til_service_price;
      TextInputLayout tilServicePrice = ViewBindings.findChildViewById(rootView, id);
      if (tilServicePrice == null) {
        break missingId;
      }

      // This line is reached only when all four lookups returned non-null views, so each final
      // field is set to a real view.
      return new ItemHourlyExtraServiceBinding((LinearLayout) rootView, etServiceName,
          etServicePrice, tilServiceName, tilServicePrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
