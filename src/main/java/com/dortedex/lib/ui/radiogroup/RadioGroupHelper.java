package com.dortedex.lib.ui.radiogroup;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Fills a RadioGroup with one button per {@link RadioButtonData}, in list order.
 */
public class RadioGroupHelper {

    private final Activity activity;
    private final RadioGroup radioGroup;

    public RadioGroupHelper(Activity activity, RadioGroup radioGroup) {
        this.activity = activity;
        this.radioGroup = radioGroup;
    }

    public void addRadioButtons(List<RadioButtonData> dataList) {
        for (RadioButtonData data : dataList) {
            RadioButton button = new RadioButton(activity);
            // An id is needed for RadioGroup to keep a single button checked.
            button.setId(View.generateViewId());
            button.setText(data.getText());
            radioGroup.addView(button);
            if (data.isChecked()) {
                radioGroup.check(button.getId());
            }
        }
    }
}
