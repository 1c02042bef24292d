// Stand-in for the data-binding adapters 3.x Converters (adapters 3.x is not served): only the conversion the bindings call.
package android.databinding.adapters;

import android.content.res.ColorStateList;

public class Converters {

    public static ColorStateList convertColorToColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
