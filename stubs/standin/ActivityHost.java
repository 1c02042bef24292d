// Stand-in for Android's activity manager under Robolectric: starts the activities that the app asks for
// (as the manifest declares them), keeps the back stack and finishes what the app finishes; installs the
// manifest's content providers. Also the phone's device parts that Robolectric lacks: an H.264 decoder in the
// codec list, the display's hand-over of a surface to each laid-out TextureView (there is no compositor), a
// microphone that records in real time (a 440 Hz tone; Robolectric's hands out silence as fast as it is read);
// and the permission prompt, which asks a PermissionPrompt (the user) and hands the answer back to the activity.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityHost {
    private final Application application;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private PermissionPrompt prompt;

    /** The user before the phone's permission prompt: true for Allow, false for Deny. */
    public interface PermissionPrompt {
        boolean allow(Activity activity, String[] permissions);
    }

    /**
     * Installs the manifest's content providers, as Android does when the app's process starts; the decoder and
     * the microphone.
     */
    public ActivityHost(Application application) {
        this.application = application;
        try {
            PackageInfo info = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build());
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long samples;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                int rate = record.getSampleRate();
                for (int i = 0; i < size; i++, samples++) {
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / rate));
                }
                try {
                    Thread.sleep(size * 1000L / rate);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Who answers the app's permission requests; with nobody, a request fails as an intent without activity. */
    public void setPermissionPrompt(PermissionPrompt prompt) {
        this.prompt = prompt;
    }

    /** Starts the launcher activity, as the home screen does. */
    public Activity launch() {
        return start(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
    }

    public Activity start(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = application.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                throw new IllegalStateException("no activity for " + intent);
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        ActivityController<? extends Activity> previous = stack.peek();
        if (previous != null) {
            previous.pause();
            paused.add(previous);
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent);
        stack.push(next);
        next.create(new Bundle()).start().postCreate(null).resume().visible().topActivityResumed(true);
        while (clearTask && stack.size() > 1) {
            ActivityController<? extends Activity> old = stack.removeLast();
            old.get().finish();
            destroy(old);
        }
        // what the new activity covers whole stops; a translucent one leaves it shown, paused
        boolean covers = !translucent(next.get());
        for (ActivityController<? extends Activity> below : stack) {
            if (below != next && covers && !stopped.contains(below)) {
                below.stop();
                stopped.add(below);
            }
        }
        return next.get();
    }

    /**
     * As Android does to an activity that the user leaves while the system reclaims it (and as "Don't keep
     * activities" does each time): its state is saved and it is destroyed; on return a new instance is made from
     * the same intent and that state.
     */
    public Activity recreateTop() {
        ActivityController<? extends Activity> old = stack.pop();
        Bundle state = new Bundle();
        old.pause().stop().saveInstanceState(state).destroy();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(old.get().getClass(), old.getIntent());
        stack.push(next);
        next.setup(state).topActivityResumed(true);
        return next.get();
    }

    /** What the screen shows, top first: the activity on top, and each one below while the one above is translucent. */
    public List<Activity> shown() {
        List<Activity> shown = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) {
            shown.add(controller.get());
            if (!translucent(controller.get())) {
                break;
            }
        }
        return shown;
    }

    private static boolean translucent(Activity activity) {
        TypedArray attributes = activity.getTheme()
                .obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        try {
            return attributes.getBoolean(0, false);
        } finally {
            attributes.recycle();
        }
    }

    /** The activity on top, or null once the app finished them all. */
    public Activity current() {
        ActivityController<? extends Activity> top = stack.peek();
        return top == null ? null : top.get();
    }

    /**
     * Runs the main looper for a while, then starts what the app started (a permission request: the prompt) and
     * drops what it finished; gives the laid-out texture views of the top activity their surfaces and draws it.
     */
    public Activity pump(long millis) {
        Activity top = advance(millis);
        if (top != null) {
            View decor = top.getWindow().getDecorView();
            // draws it, as the display does each frame (a view such as the timeline measures itself when drawn)
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                decor.draw(new Canvas(
                        Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
        return top;
    }

    /** What pump does but the drawing, for a caller that draws the screen itself (the window of the start). */
    public Activity advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent next;
        while ((next = shadowOf(application).getNextStartedActivity()) != null) {
            if (prompt != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                answerPermissionRequest(next);
            } else {
                start(next);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        boolean dropped = false;
        for (ActivityController<? extends Activity> controller : stack.toArray(new ActivityController[0])) {
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                stack.remove(controller);
                destroy(controller);
                dropped = true;
            }
        }
        ActivityController<? extends Activity> top = stack.peek();
        if (dropped && top != null && paused.remove(top)) {
            if (stopped.remove(top)) {
                top.restart();
            }
            top.resume().topActivityResumed(true);
        }
        if (top != null) {
            handSurfaces(top.get().getWindow().getDecorView());
        }
        return current();
    }

    /**
     * As the phone's prompt does: the asked permissions are granted when the user allows them (denied otherwise,
     * and then Android advises the app to explain before it asks again), then the asking activity gets the
     * prompt's result with a grant result for each, which it hands to onRequestPermissionsResult.
     */
    private void answerPermissionRequest(Intent request) {
        Activity asker = current();
        String[] permissions = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[permissions.length];
        boolean allowed = prompt.allow(asker, permissions);
        for (String permission : permissions) {
            shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !allowed);
        }
        if (allowed) {
            shadowOf(application).grantPermissions(permissions);
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        } else {
            shadowOf(application).denyPermissions(permissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(asker).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** As the display does: a laid-out texture view without a surface gets one, and its listener hears of it. */
    private static void handSurfaces(View view) {
        if (view instanceof TextureView && view.getWidth() > 0 && ((TextureView) view).getSurfaceTexture() == null) {
            TextureView texture = (TextureView) view;
            SurfaceTexture surface = new SurfaceTexture(0);
            texture.setSurfaceTexture(surface);
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            handSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Waits, pumping, until the activity on top is of the given type or the time runs out. */
    public <T extends Activity> T waitFor(Class<T> type, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            Activity top = pump(50);
            if (type.isInstance(top)) {
                return type.cast(top);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("waited for " + type.getSimpleName() + ", top is " + current());
    }

    private void destroy(ActivityController<? extends Activity> controller) {
        if (!paused.remove(controller)) {
            controller.pause();
        }
        if (!stopped.remove(controller)) {
            controller.stop();
        }
        controller.destroy();
    }
}
