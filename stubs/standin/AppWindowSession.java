// Host glue for the start command: starts the stand-in service, launches the app's launcher activity under
// Robolectric and shows the app's windows in a Swing window, as the phone's screen does: the top activity's, and above
// it each dialog, popup menu and bottom sheet at the place its window asks for. Mouse, wheel and keyboard go to the
// window on top that takes them (Robolectric's UiAutomation input routing).
// The app's data is kept between starts (InstalledApp); -Dstandin.link=URI opens that link in place of the launcher
// activity.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowUiAutomation;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** Not a test (no *Test name); see AppLauncher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON) // InstalledApp puts the saved data in place first
public class AppWindowSession {
    private static final int SCALE = 2; // xhdpi pixels per window pixel

    @Test
    public void run() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("standin.window"));
        System.setProperty("java.awt.headless", "false"); // RobolectricTestRunner sets it to true
        // Each window gets the size it measured and the place its gravity, x and y ask for, as on the phone
        // (by default Robolectric gives a wrap-content window the whole screen at x, y).
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        HostingServiceStandIn service = HostingServiceStandIn.start(Integer.getInteger("standin.port", 8443));
        System.out.println("Stand-in service at 127.0.0.1:" + service.getPort());
        InstalledApp app = new InstalledApp(Paths.get("target/standin"));
        ActivityHost host = new ActivityHost(app.install());
        String link = System.getProperty("standin.link", "");
        if (link.isEmpty()) {
            host.launch();
        } else {
            host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE));
        }
        host.pump(100);

        int w = 720;
        int h = 1280;
        BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Queue<Object[]> input = new ConcurrentLinkedQueue<>();
        AtomicBoolean closed = new AtomicBoolean();
        JPanel[] panel = new JPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            JPanel p = new JPanel() {
                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    synchronized (frame) {
                        g.drawImage(frame, 0, 0, w / SCALE, h / SCALE, null);
                    }
                }
            };
            p.setPreferredSize(new Dimension(w / SCALE, h / SCALE));
            MouseAdapter mouse = new MouseAdapter() {
                @Override public void mousePressed(MouseEvent e) { input.add(new Object[]{MotionEvent.ACTION_DOWN, e.getX(), e.getY()}); }
                @Override public void mouseDragged(MouseEvent e) { input.add(new Object[]{MotionEvent.ACTION_MOVE, e.getX(), e.getY()}); }
                @Override public void mouseReleased(MouseEvent e) { input.add(new Object[]{MotionEvent.ACTION_UP, e.getX(), e.getY()}); }
                @Override public void mouseWheelMoved(MouseWheelEvent e) {
                    if (e.getWheelRotation() != 0) {
                        input.add(new Object[]{"pinch", e.getX(), e.getY(), e.getWheelRotation()});
                    }
                }
            };
            p.addMouseListener(mouse);
            p.addMouseMotionListener(mouse);
            p.addMouseWheelListener(mouse);
            p.setFocusable(true);
            p.addKeyListener(new KeyAdapter() {
                @Override public void keyTyped(java.awt.event.KeyEvent e) { input.add(new Object[]{e.getKeyChar()}); }
            });
            JFrame f = new JFrame("Hosted video app (Robolectric) - Esc is Back");
            f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            f.addWindowListener(new WindowAdapter() {
                @Override public void windowClosed(WindowEvent e) { closed.set(true); }
            });
            f.add(p);
            f.pack();
            f.setVisible(true);
            p.requestFocusInWindow();
            panel[0] = p;
        });
        host.setPermissionPrompt(new PermissionDialog(panel[0]));

        // -Dstandin.screenshot=FILE.png: the window's picture is written there every second
        String screenshot = System.getProperty("standin.screenshot", "");
        long lastShot = 0;
        long downTime = 0;
        KeyCharacterMap keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        long pumpedAt = System.currentTimeMillis();
        while (!closed.get() && host.current() != null) {
            Object[] event;
            while ((event = input.poll()) != null) {
                // Keys and touches go to the window on top that takes them, as Android's input dispatcher does:
                // keys to the focused one, touches to the first touchable one under the finger or a modal one.
                if (event.length == 1) {
                    char c = (Character) event[0];
                    if (c == 27) {
                        tap(KeyEvent.KEYCODE_BACK);
                    } else if (c == '\b') {
                        tap(KeyEvent.KEYCODE_DEL);
                    } else if (c == '\n') {
                        tap(KeyEvent.KEYCODE_ENTER);
                    } else if (keys.getEvents(new char[]{c}) != null) {
                        for (KeyEvent key : keys.getEvents(new char[]{c})) {
                            ShadowUiAutomation.injectInputEvent(key);
                        }
                    }
                    continue;
                }
                if (event.length == 4) {
                    pinch((Integer) event[1] * SCALE, (Integer) event[2] * SCALE, (Integer) event[3] < 0);
                    continue;
                }
                long now = SystemClock.uptimeMillis();
                if ((Integer) event[0] == MotionEvent.ACTION_DOWN) {
                    downTime = now;
                }
                MotionEvent motion = MotionEvent.obtain(downTime, now, (Integer) event[0],
                        (Integer) event[1] * SCALE, (Integer) event[2] * SCALE, 0);
                ShadowUiAutomation.injectInputEvent(motion);
                motion.recycle();
            }
            // the app's clock goes as the wall clock does, as on the phone; drawWindows below draws the frame
            long now = System.currentTimeMillis();
            host.advance(now - pumpedAt);
            pumpedAt = now;
            if (host.current() == null) {
                break;
            }
            View root = host.current().getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                drawWindows(host.shown(), new Canvas(bitmap));
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                synchronized (frame) {
                    frame.setRGB(0, 0, w, h, pixels, 0, w);
                }
                panel[0].repaint();
                if (!screenshot.isEmpty() && System.currentTimeMillis() - lastShot > 1000) {
                    lastShot = System.currentTimeMillis();
                    synchronized (frame) {
                        ImageIO.write(frame, "png", new File(screenshot));
                    }
                }
            }
            app.save(false);
            Thread.sleep(16);
        }
        app.save(true);
        service.stop();
    }

    private static void tap(int keyCode) {
        long now = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        ShadowUiAutomation.injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    }

    /**
     * Draws the windows that the screen shows, bottom first: the activity's, then its dialogs, popups and sheets by
     * window type and in the order they were added, each at its place on the screen; a window that dims what is
     * behind it does so by its dim amount. Windows of activities that an opaque one covers are hidden.
     */
    private static void drawWindows(List<Activity> shown, Canvas canvas) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (type(root) != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    || shown.stream().anyMatch(activity -> root == activity.getWindow().getDecorView()))) {
                roots.add(root);
            }
        }
        roots.sort(Comparator.comparingInt(AppWindowSession::type)); // stable: the later added stays above
        canvas.drawColor(Color.BLACK);
        int[] place = new int[2];
        for (View root : roots) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root.getVisibility() != View.VISIBLE || root.getWidth() <= 0 || root.getHeight() <= 0) {
                continue;
            }
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            root.getLocationOnScreen(place);
            canvas.save();
            canvas.translate(place[0], place[1]);
            canvas.clipRect(0, 0, root.getWidth(), root.getHeight());
            root.draw(canvas);
            canvas.restore();
        }
    }

    private static int type(View root) {
        return ((WindowManager.LayoutParams) root.getLayoutParams()).type;
    }

    /**
     * The wheel as two fingers: they touch down side by side around the pointer, then spread apart (zoom in) or
     * pinch together (zoom out) in a few moves and lift, as a pinch on the screen; the window on top gets it.
     */
    private static void pinch(int x, int y, boolean spread) {
        float near = ViewConfiguration.get(RuntimeEnvironment.getApplication()).getScaledMinimumScalingSpan();
        float far = near + 200;
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].pressure = 1;
            at[i].size = 1;
        }
        long down = SystemClock.uptimeMillis();
        int moves = 5;
        for (int step = -1; step <= moves + 1; step++) {
            float moved = (far - near) * Math.max(0, Math.min(step, moves)) / moves;
            float span = spread ? near + moved : far - moved;
            at[0].x = x - span / 2;
            at[1].x = x + span / 2;
            at[0].y = y;
            at[1].y = y;
            int action = step < 0 ? MotionEvent.ACTION_DOWN
                    : step == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : step <= moves ? MotionEvent.ACTION_MOVE
                    : MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            sendPinch(down, down + 20 * (step + 1), action, step < 0 ? 1 : 2, fingers, at);
        }
        sendPinch(down, down + 20 * (moves + 3), MotionEvent.ACTION_UP, 1, fingers, at);
    }

    private static void sendPinch(long down, long time, int action, int count,
            MotionEvent.PointerProperties[] fingers, MotionEvent.PointerCoords[] at) {
        MotionEvent motion = MotionEvent.obtain(down, time, action, count, fingers, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        ShadowUiAutomation.injectInputEvent(motion);
        motion.recycle();
    }
}
