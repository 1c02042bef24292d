/*
 * Forces a preset fetch to end at a fixed point while a PtzPresetsViewModel is being built, then
 * checks that the adapter still ends up with the fetched preset. Two latches pass control back and
 * forth: the communicator's fetch waits until the adapter has taken its first, empty list, and the
 * adapter then waits until the model's thread is past the fetch. After that, idling the main
 * looper lets any posted update reach the adapter.
 */
package com.dortedex.lib.ptz.presets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.dortedex.lib.ptz.R;
import com.dortedex.lib.ptz.communication.PtzCommand;
import com.dortedex.lib.ptz.communication.PtzCommunicator;
import com.dortedex.lib.ptz.communication.PtzPreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class PtzPresetsViewModelTest {

    /** The fetch ends while the presets view is built, just after the list took the model's empty state. */
    @Test
    public void presetsFetchedWhileTheViewIsBuiltReachTheList() throws Exception {
        // Counted down by the first setPresets call; it releases the blocked fetch.
        final CountDownLatch copied = new CountDownLatch(1);
        // Counted down by the go-to-preset call, which the model's thread reaches only after the
        // fetch.
        final CountDownLatch fetchDone = new CountDownLatch(1);
        final PtzPresetsModel model = new PtzPresetsModel(new PtzCommunicator() {
            @Override
            public void executePtzCommand(PtzCommand command) {
            }

            @Override
            public List<PtzPreset> executePtzGetPresets() {
                try {
                    copied.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return Collections.singletonList(new PtzPreset(1, "Gate"));
            }

            @Override
            public void executePtzGoToPresetCommand(PtzPreset ptzPreset) {
                fetchDone.countDown();
            }
        });
        model.fetchPresetsAsync();
        Context context = RuntimeEnvironment.getApplication();
        PtzPresetsListAdapter adapter = new PtzPresetsListAdapter(context, R.layout.ptz_preset_list_item) {
            @Override
            void setPresets(List<PtzPreset> presets) {
                super.setPresets(presets);
                // Only the first call blocks; later calls, such as the one carrying the fetched
                // preset, pass straight through.
                if (copied.getCount() > 0) {
                    copied.countDown();
                    // the model's one thread runs this after the fetch has ended
                    model.goToPresetAsync(null);
                    try {
                        fetchDone.await();
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
        // Building the view model makes the first setPresets call and, with it, the whole hand-off
        // above.
        new PtzPresetsViewModel(model, adapter, new ListView(context));
        shadowOf(Looper.getMainLooper()).idle();

        // Fails if the update that followed the empty copy was lost.
        assertEquals(1, adapter.getCount());
        assertEquals("Gate", adapter.getItem(0).getName());
    }
}
