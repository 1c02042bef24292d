/*
 * Holds the numeric ids of the observable properties used by the app's data binding layouts: one
 * int constant per property name, numbered 0 to 63 in alphabetical order of the names. Bindings
 * and view models pass these ids to say which property changed, and InnerBrLookup in
 * DataBinderMapperImpl maps each number back to the same name.
 */
package com.dortedex.avhs;

/**
 * Every value must equal the key stored under the same name in InnerBrLookup, or
 * convertBrIdToString reports the wrong property for an id.
 */
public class BR {
    /**
     * 0 is the data binding library's _all id, which marks every property as changed at once
     * rather than one of those below.
     */
    public static final int _all = 0;

    /**
     * Ids follow right after _all with no gaps, so the value of each constant is also its position
     * in the alphabetical list.
     */
    public static final int accountListVisibility = 1;

    public static final int addAccountsButtonClickable = 2;

    public static final int alpha = 3;

    public static final int armDisarmContainerAlpha = 4;

    public static final int armDisarmContainerEnabled = 5;

    public static final int armDisarmContainerVisibility = 6;

    public static final int cameraGridContentDescription = 7;

    public static final int clickable = 8;

    public static final int closeClickListener = 9;

    public static final int coverViewVisibility = 10;

    public static final int expandIconResource = 11;

    public static final int expandIconVisibility = 12;

    public static final int failureViewVisibility = 13;

    public static final int headerExpandable = 14;

    public static final int hidePasswordIcon = 15;

    public static final int hidePasswordIconVisibility = 16;

    public static final int infoText = 17;

    public static final int infoTextVisibility = 18;

    public static final int infoViewIconVisibility = 19;

    public static final int infoViewRetryButtonVisibility = 20;

    public static final int infoViewText = 21;

    public static final int infoViewTintColor = 22;

    public static final int infoViewVisibility = 23;

    public static final int inputFieldsEnabled = 24;

    public static final int inputLayoutVisibility = 25;

    public static final int jumpButtonsVisibility = 26;

    public static final int jumpToNextButtonColor = 27;

    public static final int jumpToNextButtonEnabled = 28;

    public static final int jumpToPreviousButtonColor = 29;

    public static final int jumpToPreviousButtonEnabled = 30;

    public static final int listAlpha = 31;

    public static final int listEnabled = 32;

    public static final int listViewVisibility = 33;

    public static final int listVisibility = 34;

    public static final int loginButtonEnabled = 35;

    public static final int loginButtonText = 36;

    public static final int notLoggedInLabelVisibility = 37;

    public static final int numberOfVideoSources = 38;

    public static final int playButtonColor = 39;

    public static final int playButtonEnabled = 40;

    public static final int playButtonIcon = 41;

    public static final int playButtonTitle = 42;

    public static final int playButtonVisibility = 43;

    public static final int presetsViewModel = 44;

    public static final int progressBarVisibility = 45;

    public static final int progressViewVisibility = 46;

    public static final int progressWheelVisibility = 47;

    public static final int providerAddress = 48;

    public static final int providerVisibility = 49;

    public static final int ptzViewVisibility = 50;

    public static final int resetPasswordButtonEnabled = 51;

    public static final int resetPasswordButtonText = 52;

    public static final int resetPasswordLabelEnabled = 53;

    public static final int siteAdapter = 54;

    public static final int statusBarResource = 55;

    public static final int statusIconResource = 56;

    public static final int statusIconVisibility = 57;

    public static final int statusVisibility = 58;

    public static final int successViewVisibility = 59;

    public static final int swipeRefreshLayoutEnabled = 60;

    public static final int title = 61;

    public static final int username = 62;

    /**
     * 63 is the highest id, matching the sixty-four entries, 0 through 63, that InnerBrLookup is
     * sized for.
     */
    public static final int viewModel = 63;
}
