// Stand-in for the data-binding adapters 3.x ViewBindingAdapter (adapters 3.x is not served): only the adapter the bindings call.
package android.databinding.adapters;

import android.view.View;

public class ViewBindingAdapter {

    /**
     * setOnClickListener makes a view clickable, so clickable is set after it to win.
     */
    public static void setOnClick(View view, View.OnClickListener clickListener, boolean clickable) {
        view.setOnClickListener(clickListener);
        view.setClickable(clickable);
    }
}
