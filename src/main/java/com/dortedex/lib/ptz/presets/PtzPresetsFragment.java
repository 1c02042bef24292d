/*
 * Shows the fetched PTZ presets in a closable list panel. newInstance creates a PtzPresetsModel
 * and starts its background fetch before any view exists. onCreateView then joins a list adapter
 * and a PtzPresetsViewModel to that model through data binding. The fragment instance is retained,
 * so the model and its fetched presets outlive view recreation. Closing or pausing asks the
 * registered listener to hide the panel.
 */
package com.dortedex.lib.ptz.presets;

import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortedex.lib.ptz.R;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.databinding.FragmentPtzPresetsBinding;

public class PtzPresetsFragment extends Fragment {

    public static final String FRAGMENT_TAG = "PTZ_PRESETS_FRAGMENT";
    private PtzPresetsFragmentListener listener;
    private FragmentPtzPresetsBinding binding;
    private PtzPresetsModel ptzPresetsModel;

    /**
     * Starting the fetch here means the presets may already be loaded by the time onCreateView
     * first runs.
     */
    public static PtzPresetsFragment newInstance(PtzCommunicator ptzCommunicator) {
        PtzPresetsFragment fragment = new PtzPresetsFragment();
        fragment.init(ptzCommunicator);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ptzPresetsModel is kept only in this field, not in arguments or saved state, so
        // retaining the instance is what keeps it and its pending or finished fetch across
        // activity recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_ptz_presets, container, false);

        PtzPresetsListAdapter presetsListAdapter = new PtzPresetsListAdapter(getActivity(), R.layout.ptz_preset_list_item);
        binding.list.setAdapter(presetsListAdapter);

        // Each new view gets a new view model, which registers itself as the model's only listener
        // and replaces the one from any earlier view.
        PtzPresetsViewModel ptzPresetsViewModel = new PtzPresetsViewModel(ptzPresetsModel, presetsListAdapter, binding.list);
        binding.setPresetsViewModel(ptzPresetsViewModel);
        binding.setCloseClickListener(this);

        return binding.getRoot();
    }

    @Override
    public void onPause() {
        // Pausing counts as closing, so the host hides the panel whenever the fragment leaves the
        // foreground.
        onClose(null);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the sizes again so resources for the new configuration apply without rebuilding
        // the view; binding must already exist, so this relies on onCreateView having run.
        binding.presetsListArea.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.presets_list_width);
        binding.presetsListArea.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.presets_list_height);
    }

    public void setPtzPresetListener(PtzPresetsFragmentListener ptzPresetsFragmentListener) {
        this.listener = ptzPresetsFragmentListener;
    }

    /**
     * Takes a View so the layout can bind it as a click handler; onPause passes null.
     */
    public void onClose(View view) {
        if (listener != null) {
            listener.onHide();
        }
    }

    private void init(PtzCommunicator ptzCommunicator) {
        ptzPresetsModel = new PtzPresetsModel(ptzCommunicator);
        ptzPresetsModel.fetchPresetsAsync();
    }

    public interface PtzPresetsFragmentListener {
        /**
         * Called by the {@link PtzPresetsFragment} when it is closed or paused and should be hidden.
         */
        void onHide();
    }
}
