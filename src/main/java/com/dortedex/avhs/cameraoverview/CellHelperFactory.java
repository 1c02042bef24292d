/*
 * Builds the CellHelper that sizes the camera grid columns, using application dimension resources.
 */
package com.dortedex.avhs.cameraoverview;

import android.app.Application;

import com.dortedex.avhs.AvhsApplication;
import com.dortedex.avhs.R;
import com.dortedex.lib.ui.CellHelper;

class CellHelperFactory {

    static CellHelper create() {
        Application application = AvhsApplication.getContext();

        // Card margin plus list item padding for one side; it is doubled below to cover both
        // sides.
        int cellHorizontalPadding = application.getResources().getDimensionPixelSize(R.dimen.card_horizontal_margin) +
                application.getResources().getDimensionPixelSize(R.dimen.camera_overview_list_item_horizontal_padding);

        return new CellHelper(application, cellHorizontalPadding * 2);
    }

}
