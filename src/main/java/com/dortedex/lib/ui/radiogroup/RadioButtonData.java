package com.dortedex.lib.ui.radiogroup;

/**
 * Text of one radio button and whether it starts checked.
 */
public class RadioButtonData {

    private final String text;
    private final boolean checked;

    public RadioButtonData(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }
}
