// Host glue for the start command: starts the stand-in service, launches the app's launcher activity under
// Robolectric and shows the top activity in a Swing window; mouse and keyboard go to the app. The app's data is
// kept between starts (InstalledApp); -Dstandin.link=URI opens that link in place of the launcher activity.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;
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
            };
            p.addMouseListener(mouse);
            p.addMouseMotionListener(mouse);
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
        while (!closed.get() && host.current() != null) {
            Activity activity = host.current();
            View root = activity.getWindow().getDecorView();
            Object[] event;
            while ((event = input.poll()) != null) {
                if (event.length == 1) {
                    char c = (Character) event[0];
                    if (c == 27) {
                        activity.onBackPressed();
                    } else if (c == '\b') {
                        tap(activity, KeyEvent.KEYCODE_DEL);
                    } else if (c == '\n') {
                        tap(activity, KeyEvent.KEYCODE_ENTER);
                    } else if (keys.getEvents(new char[]{c}) != null) {
                        for (KeyEvent key : keys.getEvents(new char[]{c})) {
                            activity.dispatchKeyEvent(key);
                        }
                    }
                    continue;
                }
                long now = SystemClock.uptimeMillis();
                if ((Integer) event[0] == MotionEvent.ACTION_DOWN) {
                    downTime = now;
                }
                MotionEvent motion = MotionEvent.obtain(downTime, now, (Integer) event[0],
                        (Integer) event[1] * SCALE, (Integer) event[2] * SCALE, 0);
                root.dispatchTouchEvent(motion);
                motion.recycle();
            }
            host.pump(16);
            if (host.current() == null) {
                break;
            }
            root = host.current().getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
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

    private static void tap(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
