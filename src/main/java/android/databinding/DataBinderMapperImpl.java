/*
 * Maps thirteen layouts to their binding classes, and maps binding property ids to their names.
 * getDataBinder turns a layout resource id into a local id from 1 to 13 through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the root view carries the tag expected for that
 * layout and builds the matching binding around it. getLayoutId works the other way, from such a
 * tag string to the resource id, and convertBrIdToString turns a numeric property id into its
 * name. All tables are static and filled once by static initializers, so instances hold no state
 * and the two tag lists and the BR table must be kept in step.
 */
package android.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.dortedex.avhs.databinding.ActivitySitesBinding;
import com.dortedex.avhs.databinding.ActivityVideoBinding;
import com.dortedex.avhs.databinding.FragmentAccountDetailsBinding;
import com.dortedex.avhs.databinding.FragmentAccountsBinding;
import com.dortedex.avhs.databinding.FragmentCameraOverviewBinding;
import com.dortedex.avhs.databinding.FragmentExportClipBinding;
import com.dortedex.avhs.databinding.FragmentLoginBinding;
import com.dortedex.avhs.databinding.FragmentResetPasswordBinding;
import com.dortedex.avhs.databinding.InfoViewBinding;
import com.dortedex.avhs.databinding.ListElementAccountsBinding;
import com.dortedex.avhs.databinding.ListElementCameraOverviewBinding;
import com.dortedex.avhs.databinding.ListElementSitesBinding;
import com.dortedex.lib.ptz.databinding.FragmentPtzPresetsBinding;

import java.util.HashMap;

 class DataBinderMapperImpl extends DataBinderMapper {
  
   public DataBinderMapperImpl() {
   }
 /**
  * Returns null, not an exception, when layoutId is not one of the thirteen listed layouts. It
  * throws when the layout is known but the view's tag is absent or differs from the expected
  * string.
  */
 @Override
 public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
  // SparseIntArray.get answers 0 for a key it does not hold, which is why the local ids start at
  // 1: a 0 here can only mean an unknown layout.
  int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
  if(localizedLayoutId > 0) {
   final Object tag = view.getTag();
   // The tag is the only check that the view really came from the requested layout, so a view with
   // no tag is refused outright.
   if(tag == null) {
    throw new RuntimeException("view must have a tag");
   }
   // Example: passing R.layout.fragment_login yields local id 7, so the LAYOUT_FRAGMENTLOGIN case
   // runs. A view tagged "layout/fragment_login_0" gets a new FragmentLoginBinding, and any other
   // tag throws IllegalArgumentException naming fragment_login and the tag received.
   switch(localizedLayoutId) {
  case  LAYOUT_ACTIVITYSITES: {
   // equals is called on the constant string, so a tag that is not a String simply fails the check
   // instead of throwing ClassCastException.
   if ("layout/activity_sites_0".equals(tag)) {
    return new ActivitySitesBinding(component, view);
   }
   throw new IllegalArgumentException("The tag for activity_sites is invalid. Received: " + tag);
  }
  case  LAYOUT_ACTIVITYVIDEO: {
   if ("layout/activity_video_0".equals(tag)) {
    return new ActivityVideoBinding(component, view);
   }
   throw new IllegalArgumentException("The tag for activity_video is invalid. Received: " + tag);
  }
  case  LAYOUT_FRAGMENTACCOUNTDETAILS: {
   if ("layout/fragment_account_details_0".equals(tag)) {
    return new FragmentAccountDetailsBinding(component, view);
   }
   throw new IllegalArgumentException("The tag for fragment_account_details is invalid. Received: " + tag);
  }
  case  LAYOUT_FRAGMENTACCOUNTS: {
   if ("layout/fragment_accounts_0".equals(tag)) {
    return new FragmentAccountsBinding(component, view);
   }
   throw new IllegalArgumentException("The tag for fragment_accounts is invalid. Received: " + tag);
  }
  case  LAYOUT_FRAGMENTCAMERAOVERVIEW: {
   if ("layout/fragment_camera_overview_0".equals(tag)) {
    return new FragmentCameraOverviewBinding(component, view);
   }
   throw new IllegalArgumentException("The tag for fragment_camera_overview is invalid. Received: " + tag);
  }
  case  LAYOUT_FRAGMENTEXPORTCLIP: {
   if ("layout/fragment_export_clip_0".equals(tag)) {
    return new FragmentExportClipBinding(component, view);
   }
   throw new IllegalArgumentException("The tag for fragment_export_clip is invalid. Received: " + tag);
  }
  case  LAYOUT_FRAGMENTLOGIN: {
   if ("layout/fragment_login_0".equals(tag)) {
    return new FragmentLoginBinding(component, view);
   }
   throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
  }
  // This binding class comes from the lib.ptz package, yet its layout id is read from the app's
  // own R class.
  case  LAYOUT_FRAGMENTPTZPRESETS: {
   if ("layout/fragment_ptz_presets_0".equals(tag)) {
    return new FragmentPtzPresetsBinding(component, view);
   }
   throw new IllegalArgumentException("The tag for fragment_ptz_presets is invalid. Received: " + tag);
  }
  case  LAYOUT_FRAGMENTRESETPASSWORD: {
   if ("layout/fragment_reset_password_0".equals(tag)) {
    return new FragmentResetPasswordBinding(component, view);
   }
   throw new IllegalArgumentException("The tag for fragment_reset_password is invalid. Received: " + tag);
  }
  case  LAYOUT_INFOVIEW: {
   if ("layout/info_view_0".equals(tag)) {
    return new InfoViewBinding(component, view);
   }
   throw new IllegalArgumentException("The tag for info_view is invalid. Received: " + tag);
  }
  case  LAYOUT_LISTELEMENTACCOUNTS: {
   if ("layout/list_element_accounts_0".equals(tag)) {
    return new ListElementAccountsBinding(component, view);
   }
   throw new IllegalArgumentException("The tag for list_element_accounts is invalid. Received: " + tag);
  }
  case  LAYOUT_LISTELEMENTCAMERAOVERVIEW: {
   if ("layout/list_element_camera_overview_0".equals(tag)) {
    return new ListElementCameraOverviewBinding(component, view);
   }
   throw new IllegalArgumentException("The tag for list_element_camera_overview is invalid. Received: " + tag);
  }
  case  LAYOUT_LISTELEMENTSITES: {
   if ("layout/list_element_sites_0".equals(tag)) {
    return new ListElementSitesBinding(component, view);
   }
   throw new IllegalArgumentException("The tag for list_element_sites is invalid. Received: " + tag);
  }
   }
  }
  // Reached only when the lookup gave 0, since every switch case either returns or throws.
  return null;
 }

 /**
  * Always returns null, whatever views or layoutId are passed, so no layout is bound here from
  * several root views.
  */
 @Override
 public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
  return null;
 }
  /**
   * Local ids run from 1 to 13 and must stay above 0 and unique. They are only switch keys and are
   * distinct from the resource ids in R.layout.
   */
  private static final int LAYOUT_ACTIVITYSITES = 1;

  private static final int LAYOUT_ACTIVITYVIDEO = 2;

  private static final int LAYOUT_FRAGMENTACCOUNTDETAILS = 3;

  private static final int LAYOUT_FRAGMENTACCOUNTS = 4;

  private static final int LAYOUT_FRAGMENTCAMERAOVERVIEW = 5;

  private static final int LAYOUT_FRAGMENTEXPORTCLIP = 6;

  private static final int LAYOUT_FRAGMENTLOGIN = 7;

  private static final int LAYOUT_FRAGMENTPTZPRESETS = 8;

  private static final int LAYOUT_FRAGMENTRESETPASSWORD = 9;

  private static final int LAYOUT_INFOVIEW = 10;

  private static final int LAYOUT_LISTELEMENTACCOUNTS = 11;

  private static final int LAYOUT_LISTELEMENTCAMERAOVERVIEW = 12;

  private static final int LAYOUT_LISTELEMENTSITES = 13;

  /**
   * An initial capacity of 14 leaves one spare slot over the thirteen entries put below; the array
   * grows on its own if more are added.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);
 static {
  // Each key is a resource id and each value a local id. A layout missing here is never bound,
  // even if its case exists in the switch.
  INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.avhs.R.layout.activity_sites, LAYOUT_ACTIVITYSITES);
  INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.avhs.R.layout.activity_video, LAYOUT_ACTIVITYVIDEO);
  INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.avhs.R.layout.fragment_account_details, LAYOUT_FRAGMENTACCOUNTDETAILS);
  INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.avhs.R.layout.fragment_accounts, LAYOUT_FRAGMENTACCOUNTS);
  INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.avhs.R.layout.fragment_camera_overview, LAYOUT_FRAGMENTCAMERAOVERVIEW);
  INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.avhs.R.layout.fragment_export_clip, LAYOUT_FRAGMENTEXPORTCLIP);
  INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.avhs.R.layout.fragment_login, LAYOUT_FRAGMENTLOGIN);
  INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.avhs.R.layout.fragment_ptz_presets, LAYOUT_FRAGMENTPTZPRESETS);
  INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.avhs.R.layout.fragment_reset_password, LAYOUT_FRAGMENTRESETPASSWORD);
  INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.avhs.R.layout.info_view, LAYOUT_INFOVIEW);
  INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.avhs.R.layout.list_element_accounts, LAYOUT_LISTELEMENTACCOUNTS);
  INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.avhs.R.layout.list_element_camera_overview, LAYOUT_LISTELEMENTCAMERAOVERVIEW);
  INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.avhs.R.layout.list_element_sites, LAYOUT_LISTELEMENTSITES);
 }
 /**
  * Returns 0 for a null tag or a tag not in InnerLayoutIdLookup, the same "unknown" value that the
  * lookup in getDataBinder uses.
  */
 @Override
 public int getLayoutId(String tag) {
  if (tag == null) {
    return 0;
  }
  // Example: "layout/fragment_login_0" gives R.layout.fragment_login, while
  // "layout/fragment_login_1" gets null from the map and so 0.
  Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
  return tmpVal == null ? 0 : tmpVal;
 }

 /**
  * Returns null for any id outside 0 to 63, because SparseArray.get answers null for a missing
  * key. Example: 44 gives "presetsViewModel", matching BR.presetsViewModel.
  */
 @Override
 public String convertBrIdToString(int localId) {
  String tmpVal = InnerBrLookup.sKeys.get(localId);
  return tmpVal;
 }

  /**
   * Keeping each table in a nested class means its static block runs only when that table is first
   * read, not when the mapper class loads.
   */
  private static class InnerBrLookup {
    /**
     * Keys 0 to 63 must equal the constants of the same name in BR.
     */
    static SparseArray<String> sKeys = new SparseArray<String>(64);
    static {
        // Id 0 is the data binding library's "_all" entry, which stands for every property at
        // once.
        sKeys.put(0, "_all");
        sKeys.put(1, "accountListVisibility");
        sKeys.put(2, "addAccountsButtonClickable");
        sKeys.put(3, "alpha");
        sKeys.put(4, "armDisarmContainerAlpha");
        sKeys.put(5, "armDisarmContainerEnabled");
        sKeys.put(6, "armDisarmContainerVisibility");
        sKeys.put(7, "cameraGridContentDescription");
        sKeys.put(8, "clickable");
        sKeys.put(9, "closeClickListener");
        sKeys.put(10, "coverViewVisibility");
        sKeys.put(11, "expandIconResource");
        sKeys.put(12, "expandIconVisibility");
        sKeys.put(13, "failureViewVisibility");
        sKeys.put(14, "headerExpandable");
        sKeys.put(15, "hidePasswordIcon");
        sKeys.put(16, "hidePasswordIconVisibility");
        sKeys.put(17, "infoText");
        sKeys.put(18, "infoTextVisibility");
        sKeys.put(19, "infoViewIconVisibility");
        sKeys.put(20, "infoViewRetryButtonVisibility");
        sKeys.put(21, "infoViewText");
        sKeys.put(22, "infoViewTintColor");
        sKeys.put(23, "infoViewVisibility");
        sKeys.put(24, "inputFieldsEnabled");
        sKeys.put(25, "inputLayoutVisibility");
        sKeys.put(26, "jumpButtonsVisibility");
        sKeys.put(27, "jumpToNextButtonColor");
        sKeys.put(28, "jumpToNextButtonEnabled");
        sKeys.put(29, "jumpToPreviousButtonColor");
        sKeys.put(30, "jumpToPreviousButtonEnabled");
        sKeys.put(31, "listAlpha");
        sKeys.put(32, "listEnabled");
        sKeys.put(33, "listViewVisibility");
        sKeys.put(34, "listVisibility");
        sKeys.put(35, "loginButtonEnabled");
        sKeys.put(36, "loginButtonText");
        sKeys.put(37, "notLoggedInLabelVisibility");
        sKeys.put(38, "numberOfVideoSources");
        sKeys.put(39, "playButtonColor");
        sKeys.put(40, "playButtonEnabled");
        sKeys.put(41, "playButtonIcon");
        sKeys.put(42, "playButtonTitle");
        sKeys.put(43, "playButtonVisibility");
        sKeys.put(44, "presetsViewModel");
        sKeys.put(45, "progressBarVisibility");
        sKeys.put(46, "progressViewVisibility");
        sKeys.put(47, "progressWheelVisibility");
        sKeys.put(48, "providerAddress");
        sKeys.put(49, "providerVisibility");
        sKeys.put(50, "ptzViewVisibility");
        sKeys.put(51, "resetPasswordButtonEnabled");
        sKeys.put(52, "resetPasswordButtonText");
        sKeys.put(53, "resetPasswordLabelEnabled");
        sKeys.put(54, "siteAdapter");
        sKeys.put(55, "statusBarResource");
        sKeys.put(56, "statusIconResource");
        sKeys.put(57, "statusIconVisibility");
        sKeys.put(58, "statusVisibility");
        sKeys.put(59, "successViewVisibility");
        sKeys.put(60, "swipeRefreshLayoutEnabled");
        sKeys.put(61, "title");
        sKeys.put(62, "username");
        sKeys.put(63, "viewModel");
    }
  }

  /**
   * The tag strings here must match those tested in the switch of getDataBinder, or a tag could
   * resolve to a layout whose binder then rejects it.
   */
  private static class InnerLayoutIdLookup {
    /**
     * HashMap rounds the capacity of 14 up to 16 with a resize threshold of 12, so the thirteenth
     * put below makes the map resize once.
     */
    static HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);
    static {
        // The order of puts does not matter to a HashMap; only each tag-to-id pair does.
        sKeys.put("layout/fragment_export_clip_0", com.dortedex.avhs.R.layout.fragment_export_clip);
        sKeys.put("layout/fragment_account_details_0", com.dortedex.avhs.R.layout.fragment_account_details);
        sKeys.put("layout/fragment_ptz_presets_0", com.dortedex.avhs.R.layout.fragment_ptz_presets);
        sKeys.put("layout/fragment_reset_password_0", com.dortedex.avhs.R.layout.fragment_reset_password);
        sKeys.put("layout/fragment_login_0", com.dortedex.avhs.R.layout.fragment_login);
        sKeys.put("layout/activity_video_0", com.dortedex.avhs.R.layout.activity_video);
        sKeys.put("layout/list_element_accounts_0", com.dortedex.avhs.R.layout.list_element_accounts);
        sKeys.put("layout/fragment_accounts_0", com.dortedex.avhs.R.layout.fragment_accounts);
        sKeys.put("layout/list_element_camera_overview_0", com.dortedex.avhs.R.layout.list_element_camera_overview);
        sKeys.put("layout/fragment_camera_overview_0", com.dortedex.avhs.R.layout.fragment_camera_overview);
        sKeys.put("layout/activity_sites_0", com.dortedex.avhs.R.layout.activity_sites);
        sKeys.put("layout/info_view_0", com.dortedex.avhs.R.layout.info_view);
        sKeys.put("layout/list_element_sites_0", com.dortedex.avhs.R.layout.list_element_sites);
    }
  }
}
