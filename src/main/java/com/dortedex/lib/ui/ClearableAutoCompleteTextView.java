package com.dortedex.lib.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView that lets the user clear the current text input with an "x" button
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView implements View.OnTouchListener,
        TextWatcher {
    /**
     * Shared by every constructor. Bounds are set once in init(), because setCompoundDrawables
     * draws nothing for a drawable without bounds.
     */
    private Drawable clearDrawable;

    /**
     * Constructor
     *
     * @param context The context
     */
    public ClearableAutoCompleteTextView(Context context) {
        super(context);
        // Loaded before init(), which needs it for its bounds.
        this.clearDrawable = getResources().getDrawable(R.drawable.ic_edittext_clear);

        init();
    }

    /**
     * Constructor
     *
     * @param context The context
     */
    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.clearDrawable = getResources().getDrawable(R.drawable.ic_edittext_clear);

        init();
    }

    /**
     * Constructor
     *
     * @param context      The context
     * @param defStyleAttr The style
     */
    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.clearDrawable = getResources().getDrawable(R.drawable.ic_edittext_clear);

        init();
    }

    /**
     * Updates the clear button when the text changes
     *
     * @param s The text input
     * @param start The start position
     * @param before The length of the replaced text
     * @param count The length of the new text
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearButton();
    }

    /**
     * Handles touch actions
     *
     * @param v The view that triggers the touch event
     * @param event The touch event
     *
     * @return The listener state
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Slot 2 is the right drawable. It is absent while the text is empty, so touches pass
        // through unchanged.
        if (getCompoundDrawables()[2] == null) {
            return false;
        }

        // Clears only when the finger lifts, not on press or move.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }

        // The hit area is the icon's width just inside the right padding, over the full height of
        // the view.
        if (event.getX() >
                (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth())) {
            setText("");
            updateClearButton();
        }

        // Always returns false, so the field still gets normal touch handling such as focus and
        // cursor placement.
        return false;
    }

    private void init() {
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());

        // Hides the icon when the view starts with empty text.
        updateClearButton();

        setOnTouchListener(this);

        addTextChangedListener(this);
    }

    private void updateClearButton() {
        // Only the right slot is toggled. The left, top and bottom drawables are passed back
        // unchanged.
        if (getText().toString().equals("")) {
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null,
                    getCompoundDrawables()[3]);
        } else {
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                    clearDrawable, getCompoundDrawables()[3]);
        }
    }

    // Unimplemented
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    public void afterTextChanged(Editable s) {}
}
