/*
 * Inflates each listed layout through DataBindingUtil under the app theme. It checks that the
 * generated binding class is named after the layout's resource name, in upper camel case with
 * Binding appended. Robolectric runs with the plain Application class, so the app's own
 * Application code is not involved.
 */
package com.dortedex.avhs.databinding;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.dortedex.avhs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingLayoutsTest {

    @Test
    public void everyBindingLayoutInflatesThroughItsBindingClass() {
        // Wrapping the context in AppTheme lets the layouts resolve their theme attributes.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        int[] layouts = {R.layout.activity_sites, R.layout.activity_video, R.layout.fragment_account_details,
                R.layout.fragment_accounts, R.layout.fragment_camera_overview, R.layout.fragment_export_clip,
                R.layout.fragment_login, R.layout.fragment_ptz_presets, R.layout.fragment_reset_password,
                R.layout.info_view, R.layout.list_element_accounts, R.layout.list_element_camera_overview,
                R.layout.list_element_sites};
        for (int layout : layouts) {
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layout, null, false);
            // Running pending bindings evaluates each binding expression once, with no data set,
            // so an expression that fails without data fails here.
            binding.executePendingBindings();
            StringBuilder expected = new StringBuilder();
            // For example, list_element_sites splits into list, element and sites, and the
            // expected name becomes ListElementSitesBinding.
            for (String word : inflater.getContext().getResources().getResourceEntryName(layout).split("_")) {
                expected.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            assertEquals(expected + "Binding", binding.getClass().getSimpleName());
        }
    }
}
