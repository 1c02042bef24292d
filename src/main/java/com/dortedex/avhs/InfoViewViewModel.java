package com.dortedex.avhs;

/**
 * Declares getters for fields in the info_view.xml layout.
 */
public interface InfoViewViewModel {

    /**
     * Each getter backs one binding expression in info_view. BR ids 19 to 23 name them.
     */
    int getInfoViewVisibility();

    int getInfoViewIconVisibility();

    int getInfoViewTintColor();

    int getInfoViewRetryButtonVisibility();

    String getInfoViewText();
}
