/*
 * Binds the layout R.layout.fragment_detail to typed references, so callers reach each named
 * widget through a final field instead of repeated lookups. Both inflate overloads inflate that
 * layout and hand its root view to bind. bind searches the root's descendants for every required
 * id in a fixed order, and only when each search finds a view does it call the private
 * constructor, which stores the root and each view. The first id with no matching view stops the
 * searches and is reported by resource name in a NullPointerException, so a returned binding never
 * holds a null field. Instances share no state; each holds its own view references.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;
import com.garrofen.ui.newrequest.DamageCarTurntableView;

/**
 * Immutable holder of a root LinearLayout and its named descendant views. The constructor is
 * private, so bind is the only way to build one, and every field comes from a lookup that was
 * checked for null.
 */
public final class FragmentDetailBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and returned by getRoot. bind casts whatever view it
   * receives to LinearLayout before it is stored here.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set from R.id.btn_add_camera. Each field name is its id with underscores dropped and the
   * following letter capitalized, so btn_add_camera becomes btnAddCamera and tv_history_count
   * becomes tvHistoryCount.
   */
  @NonNull
  public final MaterialButton btnAddCamera;

  /**
   * Filled from R.id.btn_add_gallery. Like every view field it is final, so it keeps pointing at
   * the view found during bind even if that view is later removed from the hierarchy.
   */
  @NonNull
  public final MaterialButton btnAddGallery;

  /**
   * Typed as MaterialButton. bind assigns the lookup result to a local of that type, so a view of
   * an unrelated class under R.id.btn_call_client fails with ClassCastException there and no
   * binding is returned.
   */
  @NonNull
  public final MaterialButton btnCallClient;

  @NonNull
  public final MaterialButton btnDeleteRequest;

  @NonNull
  public final MaterialButton btnEditDamageConstructor;

  @NonNull
  public final MaterialButton btnEditRequest;

  @NonNull
  public final MaterialButton btnFinanceDocuments;

  @NonNull
  public final MaterialButton btnReassign;

  @NonNull
  public final MaterialButton btnSavePlanning;

  @NonNull
  public final MaterialButton btnSmsClient;

  /**
   * An ImageButton, unlike the MaterialButton fields above. The declared class has to fit the view
   * the layout holds under R.id.btn_status_cancelled, or bind throws ClassCastException.
   */
  @NonNull
  public final ImageButton btnStatusCancelled;

  /**
   * Declared as ImageView while its neighbours btnStatusDone, btnStatusInProgress, btnStatusPaused
   * and btnStatusPlanned are ImageButton. Only ImageView methods are reachable through this field
   * without a cast.
   */
  @NonNull
  public final ImageView btnStatusClosed;

  @NonNull
  public final ImageButton btnStatusDone;

  @NonNull
  public final ImageButton btnStatusInProgress;

  @NonNull
  public final ImageButton btnStatusPaused;

  @NonNull
  public final ImageButton btnStatusPlanned;

  /**
   * Card container from R.id.card_completion_summary. The fields from here through
   * cardUniversalWorks are all MaterialCardView and are stored independently of the layouts nested
   * inside them.
   */
  @NonNull
  public final MaterialCardView cardCompletionSummary;

  @NonNull
  public final MaterialCardView cardDamageConstructor;

  @NonNull
  public final MaterialCardView cardHistory;

  @NonNull
  public final MaterialCardView cardPhotosExpandable;

  @NonNull
  public final MaterialCardView cardPlanning;

  @NonNull
  public final MaterialCardView cardUniversalWorks;

  /**
   * Bound from R.id.damage_constructor_preview with this app's DamageCarTurntableView type.
   * universalWorksPreview, the last field, has the same type but comes from a different id.
   */
  @NonNull
  public final DamageCarTurntableView damageConstructorPreview;

  /**
   * The TextInputEditText fields from here to etPlanningTime are bound from their own et_ ids. The
   * TextInputLayout fields tilPlanningDate and tilPlanningTime are looked up separately and are
   * not derived from these.
   */
  @NonNull
  public final TextInputEditText etPlanningDate;

  @NonNull
  public final TextInputEditText etPlanningDays;

  @NonNull
  public final TextInputEditText etPlanningHours;

  @NonNull
  public final TextInputEditText etPlanningMinutes;

  @NonNull
  public final TextInputEditText etPlanningTime;

  /**
   * ImageView bound from R.id.iv_completion_summary_arrow. All fields with the iv prefix are
   * ImageView.
   */
  @NonNull
  public final ImageView ivCompletionSummaryArrow;

  @NonNull
  public final ImageView ivHistoryArrow;

  @NonNull
  public final ImageView ivPhotosArrow;

  @NonNull
  public final ImageView ivPlanningArrow;

  /**
   * The fields with the layout prefix are LinearLayout containers, each bound from a layout_ id.
   * They are plain view groups with no binding object of their own, so their children are reached
   * through the other fields or by lookups.
   */
  @NonNull
  public final LinearLayout layoutActualCost;

  @NonNull
  public final LinearLayout layoutAdditionalServices;

  @NonNull
  public final LinearLayout layoutAssignee;

  @NonNull
  public final LinearLayout layoutClientActions;

  @NonNull
  public final LinearLayout layoutCompletionSummaryContent;

  @NonNull
  public final LinearLayout layoutCompletionSummaryToggle;

  @NonNull
  public final LinearLayout layoutPhotosContent;

  @NonNull
  public final LinearLayout layoutPhotosToggle;

  @NonNull
  public final LinearLayout layoutPlanningContent;

  @NonNull
  public final LinearLayout layoutPlanningToggle;

  @NonNull
  public final LinearLayout layoutPrepaymentSummary;

  @NonNull
  public final LinearLayout layoutSource;

  @NonNull
  public final LinearLayout layoutStatusButtonsRow;

  /**
   * LinearLayout from R.id.layout_status_closed. It is a separate reference from btnStatusClosed,
   * and the binding does not check whether one contains the other.
   */
  @NonNull
  public final LinearLayout layoutStatusClosed;

  @NonNull
  public final LinearLayout layoutUniversalWorksScheme;

  /**
   * The fields with the ll prefix are also LinearLayout, bound from ll_ ids. The binding adds no
   * children to them.
   */
  @NonNull
  public final LinearLayout llAdditionalServicesSummary;

  @NonNull
  public final LinearLayout llDamageConstructorItems;

  @NonNull
  public final LinearLayout llUniversalWorkItems;

  /**
   * RecyclerView from R.id.rv_history. The binding only stores it; it sets no adapter or layout
   * manager, so that work belongs to whatever code holds this binding.
   */
  @NonNull
  public final RecyclerView rvHistory;

  @NonNull
  public final RecyclerView rvPhotos;

  /**
   * TextInputLayout from R.id.til_planning_date, stored apart from etPlanningDate. The binding
   * does not check that one wraps the other.
   */
  @NonNull
  public final TextInputLayout tilPlanningDate;

  @NonNull
  public final TextInputLayout tilPlanningTime;

  /**
   * The TextView fields begin here. Most fields with the tv prefix are TextView; the exceptions
   * are tvHistoryToggle (LinearLayout), tvStatusBadge (ImageView) and tvStatusName
   * (MaterialTextView).
   */
  @NonNull
  public final TextView tvActualCost;

  @NonNull
  public final TextView tvActualCostLabel;

  @NonNull
  public final TextView tvAssignee;

  @NonNull
  public final TextView tvAvatar;

  @NonNull
  public final TextView tvCarMake;

  @NonNull
  public final TextView tvClientName;

  @NonNull
  public final TextView tvClientPhone;

  @NonNull
  public final TextView tvCompletionHourlyRate;

  @NonNull
  public final TextView tvCompletionWorkTime;

  @NonNull
  public final TextView tvCreatedAt;

  @NonNull
  public final TextView tvDamage;

  @NonNull
  public final TextView tvDamageConstructorMeta;

  @NonNull
  public final TextView tvDamageConstructorTotal;

  @NonNull
  public final TextView tvDamageConstructorViewTitle;

  @NonNull
  public final TextView tvEstimatedCost;

  @NonNull
  public final TextView tvEstimatedCostLabel;

  /**
   * TextView bound from R.id.tv_history_count. It and rvHistory are independent references, and
   * nothing in this class keeps their contents in step.
   */
  @NonNull
  public final TextView tvHistoryCount;

  /**
   * Despite the tv prefix this is a LinearLayout, so TextView methods such as setText are not
   * available through this field.
   */
  @NonNull
  public final LinearLayout tvHistoryToggle;

  /**
   * TextView from R.id.tv_no_photos, stored alongside rvPhotos. The binding sets no visibility on
   * either, so both show whatever state the layout gave them.
   */
  @NonNull
  public final TextView tvNoPhotos;

  @NonNull
  public final TextView tvPhotoCount;

  @NonNull
  public final TextView tvPhotoCountLabel;

  @NonNull
  public final TextView tvPlanningAvailability;

  @NonNull
  public final TextView tvPlanningEnd;

  @NonNull
  public final TextView tvPlanningHint;

  /**
   * tvPrepaymentAmount, tvPrepaymentMeta and tvRemainingAmount are separate TextView fields, each
   * bound from its own id. The binding computes or formats no amounts.
   */
  @NonNull
  public final TextView tvPrepaymentAmount;

  @NonNull
  public final TextView tvPrepaymentMeta;

  @NonNull
  public final TextView tvRemainingAmount;

  @NonNull
  public final TextView tvServiceType;

  @NonNull
  public final TextView tvSource;

  /**
   * Bound as an ImageView despite its tv prefix, so code that calls setText on this field would
   * not compile.
   */
  @NonNull
  public final ImageView tvStatusBadge;

  /**
   * The only MaterialTextView field. MaterialTextView extends TextView, so all TextView calls work
   * on it as well.
   */
  @NonNull
  public final MaterialTextView tvStatusName;

  @NonNull
  public final TextView tvUniversalWorksTotal;

  @NonNull
  public final TextView tvUniversalWorksViewTitle;

  /**
   * Last view field, with the same DamageCarTurntableView type as damageConstructorPreview but
   * bound from R.id.universal_works_preview.
   */
  @NonNull
  public final DamageCarTurntableView universalWorksPreview;

  /**
   * Called only from bind, after every lookup has returned a non-null view. The arguments must
   * follow this parameter order exactly: many neighbouring parameters share a type, so swapping
   * two would still compile but store views in the wrong fields.
   */
  private FragmentDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddCamera, @NonNull MaterialButton btnAddGallery,
      @NonNull MaterialButton btnCallClient, @NonNull MaterialButton btnDeleteRequest,
      @NonNull MaterialButton btnEditDamageConstructor, @NonNull MaterialButton btnEditRequest,
      @NonNull MaterialButton btnFinanceDocuments, @NonNull MaterialButton btnReassign,
      @NonNull MaterialButton btnSavePlanning, @NonNull MaterialButton btnSmsClient,
      @NonNull ImageButton btnStatusCancelled, @NonNull ImageView btnStatusClosed,
      @NonNull ImageButton btnStatusDone, @NonNull ImageButton btnStatusInProgress,
      @NonNull ImageButton btnStatusPaused, @NonNull ImageButton btnStatusPlanned,
      @NonNull MaterialCardView cardCompletionSummary,
      @NonNull MaterialCardView cardDamageConstructor, @NonNull MaterialCardView cardHistory,
      @NonNull MaterialCardView cardPhotosExpandable, @NonNull MaterialCardView cardPlanning,
      @NonNull MaterialCardView cardUniversalWorks,
      @NonNull DamageCarTurntableView damageConstructorPreview,
      @NonNull TextInputEditText etPlanningDate, @NonNull TextInputEditText etPlanningDays,
      @NonNull TextInputEditText etPlanningHours, @NonNull TextInputEditText etPlanningMinutes,
      @NonNull TextInputEditText etPlanningTime, @NonNull ImageView ivCompletionSummaryArrow,
      @NonNull ImageView ivHistoryArrow, @NonNull ImageView ivPhotosArrow,
      @NonNull ImageView ivPlanningArrow, @NonNull LinearLayout layoutActualCost,
      @NonNull LinearLayout layoutAdditionalServices, @NonNull LinearLayout layoutAssignee,
      @NonNull LinearLayout layoutClientActions, @NonNull LinearLayout layoutCompletionSummaryContent,
      @NonNull LinearLayout layoutCompletionSummaryToggle, @NonNull LinearLayout layoutPhotosContent,
      @NonNull LinearLayout layoutPhotosToggle, @NonNull LinearLayout layoutPlanningContent,
      @NonNull LinearLayout layoutPlanningToggle, @NonNull LinearLayout layoutPrepaymentSummary,
      @NonNull LinearLayout layoutSource, @NonNull LinearLayout layoutStatusButtonsRow,
      @NonNull LinearLayout layoutStatusClosed, @NonNull LinearLayout layoutUniversalWorksScheme,
      @NonNull LinearLayout llAdditionalServicesSummary,
      @NonNull LinearLayout llDamageConstructorItems, @NonNull LinearLayout llUniversalWorkItems,
      @NonNull RecyclerView rvHistory, @NonNull RecyclerView rvPhotos,
      @NonNull TextInputLayout tilPlanningDate, @NonNull TextInputLayout tilPlanningTime,
      @NonNull TextView tvActualCost, @NonNull TextView tvActualCostLabel,
      @NonNull TextView tvAssignee, @NonNull TextView tvAvatar, @NonNull TextView tvCarMake,
      @NonNull TextView tvClientName, @NonNull TextView tvClientPhone,
      @NonNull TextView tvCompletionHourlyRate, @NonNull TextView tvCompletionWorkTime,
      @NonNull TextView tvCreatedAt, @NonNull TextView tvDamage,
      @NonNull TextView tvDamageConstructorMeta, @NonNull TextView tvDamageConstructorTotal,
      @NonNull TextView tvDamageConstructorViewTitle, @NonNull TextView tvEstimatedCost,
      @NonNull TextView tvEstimatedCostLabel, @NonNull TextView tvHistoryCount,
      @NonNull LinearLayout tvHistoryToggle, @NonNull TextView tvNoPhotos,
      @NonNull TextView tvPhotoCount, @NonNull TextView tvPhotoCountLabel,
      @NonNull TextView tvPlanningAvailability, @NonNull TextView tvPlanningEnd,
      @NonNull TextView tvPlanningHint, @NonNull TextView tvPrepaymentAmount,
      @NonNull TextView tvPrepaymentMeta, @NonNull TextView tvRemainingAmount,
      @NonNull TextView tvServiceType, @NonNull TextView tvSource, @NonNull ImageView tvStatusBadge,
      @NonNull MaterialTextView tvStatusName, @NonNull TextView tvUniversalWorksTotal,
      @NonNull TextView tvUniversalWorksViewTitle,
      @NonNull DamageCarTurntableView universalWorksPreview) {
    // Stores the root first. The remaining assignments copy each argument into the field of the
    // same name, in parameter order, with no checks of their own.
    this.rootView = rootView;
    this.btnAddCamera = btnAddCamera;
    this.btnAddGallery = btnAddGallery;
    this.btnCallClient = btnCallClient;
    this.btnDeleteRequest = btnDeleteRequest;
    this.btnEditDamageConstructor = btnEditDamageConstructor;
    this.btnEditRequest = btnEditRequest;
    this.btnFinanceDocuments = btnFinanceDocuments;
    this.btnReassign = btnReassign;
    this.btnSavePlanning = btnSavePlanning;
    this.btnSmsClient = btnSmsClient;
    this.btnStatusCancelled = btnStatusCancelled;
    this.btnStatusClosed = btnStatusClosed;
    this.btnStatusDone = btnStatusDone;
    this.btnStatusInProgress = btnStatusInProgress;
    this.btnStatusPaused = btnStatusPaused;
    this.btnStatusPlanned = btnStatusPlanned;
    this.cardCompletionSummary = cardCompletionSummary;
    this.cardDamageConstructor = cardDamageConstructor;
    this.cardHistory = cardHistory;
    this.cardPhotosExpandable = cardPhotosExpandable;
    this.cardPlanning = cardPlanning;
    this.cardUniversalWorks = cardUniversalWorks;
    this.damageConstructorPreview = damageConstructorPreview;
    this.etPlanningDate = etPlanningDate;
    this.etPlanningDays = etPlanningDays;
    this.etPlanningHours = etPlanningHours;
    this.etPlanningMinutes = etPlanningMinutes;
    this.etPlanningTime = etPlanningTime;
    this.ivCompletionSummaryArrow = ivCompletionSummaryArrow;
    this.ivHistoryArrow = ivHistoryArrow;
    this.ivPhotosArrow = ivPhotosArrow;
    this.ivPlanningArrow = ivPlanningArrow;
    this.layoutActualCost = layoutActualCost;
    this.layoutAdditionalServices = layoutAdditionalServices;
    this.layoutAssignee = layoutAssignee;
    this.layoutClientActions = layoutClientActions;
    this.layoutCompletionSummaryContent = layoutCompletionSummaryContent;
    this.layoutCompletionSummaryToggle = layoutCompletionSummaryToggle;
    this.layoutPhotosContent = layoutPhotosContent;
    this.layoutPhotosToggle = layoutPhotosToggle;
    this.layoutPlanningContent = layoutPlanningContent;
    this.layoutPlanningToggle = layoutPlanningToggle;
    this.layoutPrepaymentSummary = layoutPrepaymentSummary;
    this.layoutSource = layoutSource;
    this.layoutStatusButtonsRow = layoutStatusButtonsRow;
    this.layoutStatusClosed = layoutStatusClosed;
    this.layoutUniversalWorksScheme = layoutUniversalWorksScheme;
    this.llAdditionalServicesSummary = llAdditionalServicesSummary;
    this.llDamageConstructorItems = llDamageConstructorItems;
    this.llUniversalWorkItems = llUniversalWorkItems;
    this.rvHistory = rvHistory;
    this.rvPhotos = rvPhotos;
    this.tilPlanningDate = tilPlanningDate;
    this.tilPlanningTime = tilPlanningTime;
    this.tvActualCost = tvActualCost;
    this.tvActualCostLabel = tvActualCostLabel;
    this.tvAssignee = tvAssignee;
    this.tvAvatar = tvAvatar;
    this.tvCarMake = tvCarMake;
    this.tvClientName = tvClientName;
    this.tvClientPhone = tvClientPhone;
    this.tvCompletionHourlyRate = tvCompletionHourlyRate;
    this.tvCompletionWorkTime = tvCompletionWorkTime;
    this.tvCreatedAt = tvCreatedAt;
    this.tvDamage = tvDamage;
    this.tvDamageConstructorMeta = tvDamageConstructorMeta;
    this.tvDamageConstructorTotal = tvDamageConstructorTotal;
    this.tvDamageConstructorViewTitle = tvDamageConstructorViewTitle;
    this.tvEstimatedCost = tvEstimatedCost;
    this.tvEstimatedCostLabel = tvEstimatedCostLabel;
    this.tvHistoryCount = tvHistoryCount;
    this.tvHistoryToggle = tvHistoryToggle;
    this.tvNoPhotos = tvNoPhotos;
    this.tvPhotoCount = tvPhotoCount;
    this.tvPhotoCountLabel = tvPhotoCountLabel;
    this.tvPlanningAvailability = tvPlanningAvailability;
    this.tvPlanningEnd = tvPlanningEnd;
    this.tvPlanningHint = tvPlanningHint;
    this.tvPrepaymentAmount = tvPrepaymentAmount;
    this.tvPrepaymentMeta = tvPrepaymentMeta;
    this.tvRemainingAmount = tvRemainingAmount;
    this.tvServiceType = tvServiceType;
    this.tvSource = tvSource;
    this.tvStatusBadge = tvStatusBadge;
    this.tvStatusName = tvStatusName;
    this.tvUniversalWorksTotal = tvUniversalWorksTotal;
    this.tvUniversalWorksViewTitle = tvUniversalWorksViewTitle;
    this.universalWorksPreview = universalWorksPreview;
  }

  /**
   * Implements ViewBinding.getRoot with a covariant LinearLayout return type, so callers can use
   * LinearLayout methods on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent. With a null parent, LayoutInflater builds no LayoutParams from the
   * root's layout_ attributes, and the result is not attached anywhere, so the caller has to add
   * getRoot to a hierarchy.
   */
  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because the true branch calls
   * parent.addView without a null check.
   */
  @NonNull
  public static FragmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to LayoutInflater. With true, inflate returns parent rather than the
    // layout's own root, and bind needs that root. Passing parent still lets the inflater build
    // LayoutParams for the root from its layout_ attributes.
    View root = inflater.inflate(R.layout.fragment_detail, parent, false);
    // Attaching here gives the same result as attachToRoot true while root stays the layout's own
    // top view. addView runs before bind, so if a lookup later fails the view has already been
    // added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind performs the id checks and the root cast, and any exception it throws propagates out of
    // both inflate overloads unchanged.
    return bind(root);
  }

  /**
   * Accepts any view whose descendants carry the expected ids, not only one produced by inflate.
   * rootView itself must be a LinearLayout, or the cast before the constructor throws
   * ClassCastException.
   */
  @NonNull
  public static FragmentDetailBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress. Each step assigns it before searching, so when a
    // search returns null and breaks out, id still names the view that was not found.
    int id;
    // Labeled block: break missingId jumps past the return to the exception code below. Control
    // cannot fall off the end of the block, because the block ends with a return.
    missingId: {
      // Lookups run in a fixed order from btn_add_camera to universal_works_preview, and only the
      // first failure is reported. For example, with both btn_reassign and tv_source absent, the
      // message names btn_reassign, and tv_source shows up only after btn_reassign is restored.
      id = R.id.btn_add_camera;
      // ViewBindings.findChildViewById searches the children of rootView and their descendants for
      // the id and returns null when nothing matches. rootView's own id is never tested.
      MaterialButton btnAddCamera = ViewBindings.findChildViewById(rootView, id);
      // If rootView is not a ViewGroup, findChildViewById returns null for every id, so this first
      // check fails and the error names btn_add_camera.
      if (btnAddCamera == null) {
        break missingId;
      }

      id = R.id.btn_add_gallery;
      // The generic result is cast to the local's declared type at this assignment. If several
      // descendants share an id, the first match found by walking the children in order is the one
      // kept.
      MaterialButton btnAddGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnAddGallery == null) {
        break missingId;
      }

      id = R.id.btn_call_client;
      MaterialButton btnCallClient = ViewBindings.findChildViewById(rootView, id);
      if (btnCallClient == null) {
        break missingId;
      }

      id = R.id.btn_delete_request;
      MaterialButton btnDeleteRequest = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteRequest == null) {
        break missingId;
      }

      id = R.id.btn_edit_damage_constructor;
      MaterialButton btnEditDamageConstructor = ViewBindings.findChildViewById(rootView, id);
      if (btnEditDamageConstructor == null) {
        break missingId;
      }

      id = R.id.btn_edit_request;
      MaterialButton btnEditRequest = ViewBindings.findChildViewById(rootView, id);
      if (btnEditRequest == null) {
        break missingId;
      }

      id = R.id.btn_finance_documents;
      MaterialButton btnFinanceDocuments = ViewBindings.findChildViewById(rootView, id);
      if (btnFinanceDocuments == null) {
        break missingId;
      }

      id = R.id.btn_reassign;
      MaterialButton btnReassign = ViewBindings.findChildViewById(rootView, id);
      if (btnReassign == null) {
        break missingId;
      }

      id = R.id.btn_save_planning;
      MaterialButton btnSavePlanning = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePlanning == null) {
        break missingId;
      }

      id = R.id.btn_sms_client;
      MaterialButton btnSmsClient = ViewBindings.findChildViewById(rootView, id);
      if (btnSmsClient == null) {
        break missingId;
      }

      id = R.id.btn_status_cancelled;
      // A view under this id that is not an ImageButton fails here with ClassCastException, which
      // is a different failure from the missing-id exception at the end of bind.
      ImageButton btnStatusCancelled = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusCancelled == null) {
        break missingId;
      }

      id = R.id.btn_status_closed;
      // Looked up as ImageView, matching the declared type of the btnStatusClosed field rather
      // than the ImageButton type of its neighbours.
      ImageView btnStatusClosed = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusClosed == null) {
        break missingId;
      }

      id = R.id.btn_status_done;
      ImageButton btnStatusDone = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusDone == null) {
        break missingId;
      }

      id = R.id.btn_status_in_progress;
      ImageButton btnStatusInProgress = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusInProgress == null) {
        break missingId;
      }

      id = R.id.btn_status_paused;
      ImageButton btnStatusPaused = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusPaused == null) {
        break missingId;
      }

      id = R.id.btn_status_planned;
      ImageButton btnStatusPlanned = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusPlanned == null) {
        break missingId;
      }

      // The card lookups take only the cards themselves. Views inside a card are found by their
      // own searches from rootView, not searched for within the card.
      id = R.id.card_completion_summary;
      MaterialCardView cardCompletionSummary = ViewBindings.findChildViewById(rootView, id);
      if (cardCompletionSummary == null) {
        break missingId;
      }

      id = R.id.card_damage_constructor;
      MaterialCardView cardDamageConstructor = ViewBindings.findChildViewById(rootView, id);
      if (cardDamageConstructor == null) {
        break missingId;
      }

      id = R.id.card_history;
      MaterialCardView cardHistory = ViewBindings.findChildViewById(rootView, id);
      if (cardHistory == null) {
        break missingId;
      }

      id = R.id.card_photos_expandable;
      MaterialCardView cardPhotosExpandable = ViewBindings.findChildViewById(rootView, id);
      if (cardPhotosExpandable == null) {
        break missingId;
      }

      id = R.id.card_planning;
      MaterialCardView cardPlanning = ViewBindings.findChildViewById(rootView, id);
      if (cardPlanning == null) {
        break missingId;
      }

      id = R.id.card_universal_works;
      MaterialCardView cardUniversalWorks = ViewBindings.findChildViewById(rootView, id);
      if (cardUniversalWorks == null) {
        break missingId;
      }

      id = R.id.damage_constructor_preview;
      // The view here must be a DamageCarTurntableView or one of its subclasses for the assignment
      // to succeed.
      DamageCarTurntableView damageConstructorPreview = ViewBindings.findChildViewById(rootView, id);
      if (damageConstructorPreview == null) {
        break missingId;
      }

      // Planning inputs. tilPlanningDate and tilPlanningTime are looked up later in this sequence
      // under their own ids, so the order of these searches has no link to how the views are
      // nested.
      id = R.id.et_planning_date;
      TextInputEditText etPlanningDate = ViewBindings.findChildViewById(rootView, id);
      if (etPlanningDate == null) {
        break missingId;
      }

      id = R.id.et_planning_days;
      TextInputEditText etPlanningDays = ViewBindings.findChildViewById(rootView, id);
      if (etPlanningDays == null) {
        break missingId;
      }

      id = R.id.et_planning_hours;
      TextInputEditText etPlanningHours = ViewBindings.findChildViewById(rootView, id);
      if (etPlanningHours == null) {
        break missingId;
      }

      id = R.id.et_planning_minutes;
      TextInputEditText etPlanningMinutes = ViewBindings.findChildViewById(rootView, id);
      if (etPlanningMinutes == null) {
        break missingId;
      }

      id = R.id.et_planning_time;
      TextInputEditText etPlanningTime = ViewBindings.findChildViewById(rootView, id);
      if (etPlanningTime == null) {
        break missingId;
      }

      id = R.id.iv_completion_summary_arrow;
      ImageView ivCompletionSummaryArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivCompletionSummaryArrow == null) {
        break missingId;
      }

      id = R.id.iv_history_arrow;
      ImageView ivHistoryArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivHistoryArrow == null) {
        break missingId;
      }

      id = R.id.iv_photos_arrow;
      ImageView ivPhotosArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivPhotosArrow == null) {
        break missingId;
      }

      id = R.id.iv_planning_arrow;
      ImageView ivPlanningArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivPlanningArrow == null) {
        break missingId;
      }

      // From here the layout_ and ll_ lookups all expect LinearLayout. A container of another
      // class under one of these ids fails the cast even though the search found a view.
      id = R.id.layout_actual_cost;
      LinearLayout layoutActualCost = ViewBindings.findChildViewById(rootView, id);
      if (layoutActualCost == null) {
        break missingId;
      }

      id = R.id.layout_additional_services;
      LinearLayout layoutAdditionalServices = ViewBindings.findChildViewById(rootView, id);
      if (layoutAdditionalServices == null) {
        break missingId;
      }

      id = R.id.layout_assignee;
      LinearLayout layoutAssignee = ViewBindings.findChildViewById(rootView, id);
      if (layoutAssignee == null) {
        break missingId;
      }

      id = R.id.layout_client_actions;
      LinearLayout layoutClientActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutClientActions == null) {
        break missingId;
      }

      id = R.id.layout_completion_summary_content;
      LinearLayout layoutCompletionSummaryContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutCompletionSummaryContent == null) {
        break missingId;
      }

      id = R.id.layout_completion_summary_toggle;
      LinearLayout layoutCompletionSummaryToggle = ViewBindings.findChildViewById(rootView, id);
      if (layoutCompletionSummaryToggle == null) {
        break missingId;
      }

      id = R.id.layout_photos_content;
      LinearLayout layoutPhotosContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhotosContent == null) {
        break missingId;
      }

      id = R.id.layout_photos_toggle;
      LinearLayout layoutPhotosToggle = ViewBindings.findChildViewById(rootView, id);
      if (layoutPhotosToggle == null) {
        break missingId;
      }

      id = R.id.layout_planning_content;
      LinearLayout layoutPlanningContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlanningContent == null) {
        break missingId;
      }

      id = R.id.layout_planning_toggle;
      LinearLayout layoutPlanningToggle = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlanningToggle == null) {
        break missingId;
      }

      id = R.id.layout_prepayment_summary;
      LinearLayout layoutPrepaymentSummary = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrepaymentSummary == null) {
        break missingId;
      }

      id = R.id.layout_source;
      LinearLayout layoutSource = ViewBindings.findChildViewById(rootView, id);
      if (layoutSource == null) {
        break missingId;
      }

      id = R.id.layout_status_buttons_row;
      LinearLayout layoutStatusButtonsRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatusButtonsRow == null) {
        break missingId;
      }

      id = R.id.layout_status_closed;
      LinearLayout layoutStatusClosed = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatusClosed == null) {
        break missingId;
      }

      id = R.id.layout_universal_works_scheme;
      LinearLayout layoutUniversalWorksScheme = ViewBindings.findChildViewById(rootView, id);
      if (layoutUniversalWorksScheme == null) {
        break missingId;
      }

      id = R.id.ll_additional_services_summary;
      LinearLayout llAdditionalServicesSummary = ViewBindings.findChildViewById(rootView, id);
      if (llAdditionalServicesSummary == null) {
        break missingId;
      }

      id = R.id.ll_damage_constructor_items;
      LinearLayout llDamageConstructorItems = ViewBindings.findChildViewById(rootView, id);
      if (llDamageConstructorItems == null) {
        break missingId;
      }

      id = R.id.ll_universal_work_items;
      LinearLayout llUniversalWorkItems = ViewBindings.findChildViewById(rootView, id);
      if (llUniversalWorkItems == null) {
        break missingId;
      }

      id = R.id.rv_history;
      // bind only finds this RecyclerView; it sets no adapter or layout manager on it, and neither
      // does the constructor.
      RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
        break missingId;
      }

      id = R.id.rv_photos;
      RecyclerView rvPhotos = ViewBindings.findChildViewById(rootView, id);
      if (rvPhotos == null) {
        break missingId;
      }

      id = R.id.til_planning_date;
      TextInputLayout tilPlanningDate = ViewBindings.findChildViewById(rootView, id);
      if (tilPlanningDate == null) {
        break missingId;
      }

      id = R.id.til_planning_time;
      TextInputLayout tilPlanningTime = ViewBindings.findChildViewById(rootView, id);
      if (tilPlanningTime == null) {
        break missingId;
      }

      // The tv_ lookups that follow mostly expect TextView, except the three ids noted below,
      // whose declared types differ.
      id = R.id.tv_actual_cost;
      TextView tvActualCost = ViewBindings.findChildViewById(rootView, id);
      if (tvActualCost == null) {
        break missingId;
      }

      id = R.id.tv_actual_cost_label;
      TextView tvActualCostLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvActualCostLabel == null) {
        break missingId;
      }

      id = R.id.tv_assignee;
      TextView tvAssignee = ViewBindings.findChildViewById(rootView, id);
      if (tvAssignee == null) {
        break missingId;
      }

      id = R.id.tv_avatar;
      TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tv_car_make;
      TextView tvCarMake = ViewBindings.findChildViewById(rootView, id);
      if (tvCarMake == null) {
        break missingId;
      }

      id = R.id.tv_client_name;
      TextView tvClientName = ViewBindings.findChildViewById(rootView, id);
      if (tvClientName == null) {
        break missingId;
      }

      id = R.id.tv_client_phone;
      TextView tvClientPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvClientPhone == null) {
        break missingId;
      }

      id = R.id.tv_completion_hourly_rate;
      TextView tvCompletionHourlyRate = ViewBindings.findChildViewById(rootView, id);
      if (tvCompletionHourlyRate == null) {
        break missingId;
      }

      id = R.id.tv_completion_work_time;
      TextView tvCompletionWorkTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCompletionWorkTime == null) {
        break missingId;
      }

      id = R.id.tv_created_at;
      TextView tvCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatedAt == null) {
        break missingId;
      }

      id = R.id.tv_damage;
      TextView tvDamage = ViewBindings.findChildViewById(rootView, id);
      if (tvDamage == null) {
        break missingId;
      }

      id = R.id.tv_damage_constructor_meta;
      TextView tvDamageConstructorMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvDamageConstructorMeta == null) {
        break missingId;
      }

      id = R.id.tv_damage_constructor_total;
      TextView tvDamageConstructorTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvDamageConstructorTotal == null) {
        break missingId;
      }

      id = R.id.tv_damage_constructor_view_title;
      TextView tvDamageConstructorViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDamageConstructorViewTitle == null) {
        break missingId;
      }

      id = R.id.tv_estimated_cost;
      TextView tvEstimatedCost = ViewBindings.findChildViewById(rootView, id);
      if (tvEstimatedCost == null) {
        break missingId;
      }

      id = R.id.tv_estimated_cost_label;
      TextView tvEstimatedCostLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEstimatedCostLabel == null) {
        break missingId;
      }

      id = R.id.tv_history_count;
      TextView tvHistoryCount = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryCount == null) {
        break missingId;
      }

      id = R.id.tv_history_toggle;
      // Looked up as LinearLayout even though the id begins with tv_, matching the declared type
      // of the tvHistoryToggle field.
      LinearLayout tvHistoryToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryToggle == null) {
        break missingId;
      }

      id = R.id.tv_no_photos;
      TextView tvNoPhotos = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPhotos == null) {
        break missingId;
      }

      id = R.id.tv_photo_count;
      TextView tvPhotoCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoCount == null) {
        break missingId;
      }

      id = R.id.tv_photo_count_label;
      TextView tvPhotoCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoCountLabel == null) {
        break missingId;
      }

      id = R.id.tv_planning_availability;
      TextView tvPlanningAvailability = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanningAvailability == null) {
        break missingId;
      }

      id = R.id.tv_planning_end;
      TextView tvPlanningEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanningEnd == null) {
        break missingId;
      }

      id = R.id.tv_planning_hint;
      TextView tvPlanningHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanningHint == null) {
        break missingId;
      }

      id = R.id.tv_prepayment_amount;
      TextView tvPrepaymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvPrepaymentAmount == null) {
        break missingId;
      }

      id = R.id.tv_prepayment_meta;
      TextView tvPrepaymentMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvPrepaymentMeta == null) {
        break missingId;
      }

      id = R.id.tv_remaining_amount;
      TextView tvRemainingAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingAmount == null) {
        break missingId;
      }

      id = R.id.tv_service_type;
      TextView tvServiceType = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceType == null) {
        break missingId;
      }

      id = R.id.tv_source;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = R.id.tv_status_badge;
      // ImageView lookup for an id that begins with tv_. The expected class comes from the local's
      // declared type, not from the id's name.
      ImageView tvStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusBadge == null) {
        break missingId;
      }

      id = R.id.tv_status_name;
      // The only lookup that expects MaterialTextView. A plain TextView inflated under this id
      // would fail the cast here.
      MaterialTextView tvStatusName = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusName == null) {
        break missingId;
      }

      id = R.id.tv_universal_works_total;
      TextView tvUniversalWorksTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvUniversalWorksTotal == null) {
        break missingId;
      }

      id = R.id.tv_universal_works_view_title;
      TextView tvUniversalWorksViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUniversalWorksViewTitle == null) {
        break missingId;
      }

      id = R.id.universal_works_preview;
      // Final lookup. Reaching the return below means every search in the block found a view that
      // fits its declared type.
      DamageCarTurntableView universalWorksPreview = ViewBindings.findChildViewById(rootView, id);
      if (universalWorksPreview == null) {
        break missingId;
      }

      // Passes the views in the constructor's parameter order. The cast of rootView to
      // LinearLayout happens only here, after all the lookups, so a root of another class fails
      // only once every id has been found.
      return new FragmentDetailBinding((LinearLayout) rootView, btnAddCamera, btnAddGallery,
          btnCallClient, btnDeleteRequest, btnEditDamageConstructor, btnEditRequest,
          btnFinanceDocuments, btnReassign, btnSavePlanning, btnSmsClient, btnStatusCancelled,
          btnStatusClosed, btnStatusDone, btnStatusInProgress, btnStatusPaused, btnStatusPlanned,
          cardCompletionSummary, cardDamageConstructor, cardHistory, cardPhotosExpandable,
          cardPlanning, cardUniversalWorks, damageConstructorPreview, etPlanningDate, etPlanningDays,
          etPlanningHours, etPlanningMinutes, etPlanningTime, ivCompletionSummaryArrow, ivHistoryArrow,
          ivPhotosArrow, ivPlanningArrow, layoutActualCost, layoutAdditionalServices, layoutAssignee,
          layoutClientActions, layoutCompletionSummaryContent, layoutCompletionSummaryToggle,
          layoutPhotosContent, layoutPhotosToggle, layoutPlanningContent, layoutPlanningToggle,
          layoutPrepaymentSummary, layoutSource, layoutStatusButtonsRow, layoutStatusClosed,
          layoutUniversalWorksScheme, llAdditionalServicesSummary, llDamageConstructorItems,
          llUniversalWorkItems, rvHistory, rvPhotos, tilPlanningDate, tilPlanningTime, tvActualCost,
          tvActualCostLabel, tvAssignee, tvAvatar, tvCarMake, tvClientName, tvClientPhone,
          tvCompletionHourlyRate, tvCompletionWorkTime, tvCreatedAt, tvDamage, tvDamageConstructorMeta,
          tvDamageConstructorTotal, tvDamageConstructorViewTitle, tvEstimatedCost, tvEstimatedCostLabel,
          tvHistoryCount, tvHistoryToggle, tvNoPhotos, tvPhotoCount, tvPhotoCountLabel,
          tvPlanningAvailability, tvPlanningEnd, tvPlanningHint, tvPrepaymentAmount, tvPrepaymentMeta,
          tvRemainingAmount, tvServiceType, tvSource, tvStatusBadge, tvStatusName, tvUniversalWorksTotal,
          tvUniversalWorksViewTitle, universalWorksPreview);
    }
    // Reached only through a break. getResourceName turns the int id into its full resource name,
    // of the form package:type/entry, so the message names the view instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, which is unchecked, so neither inflate nor bind declares
    // it. It names only the first view that was not found, so a layout with several absent ids
    // needs one pass per id to uncover them all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
