// Stand-in for the phone's keeping of an installed app between starts, for the start command (the tests begin
// afresh): the app's data folder (shared_prefs, databases, files, cache) and the permissions the user granted
// are saved in target/standin/appdata, and the shared storage (DCIM, where the app puts snapshots and clips) is
// target/standin/sdcard, so a clean build is a fresh install. Robolectric makes the data folder anew in each run's
// temporary directory: the saved one is put back there before the application is created (the session loads it
// lazily), and it is saved again every few seconds and at the end, as a phone doesn't lose data when it stops.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.QueuedWork;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

final class InstalledApp {
    private static final String PERMISSIONS = "granted-permissions";
    private static final long SAVE_EVERY_MILLIS = 3000;
    private final Path saved;
    private final Path sdcard;
    private Application application;
    private long savedAt;

    InstalledApp(Path folder) {
        saved = folder.resolve("appdata").toAbsolutePath();
        sdcard = folder.resolve("sdcard").toAbsolutePath();
    }

    /** Puts the saved data folder back and the shared storage in place, then creates the application. */
    Application install() throws IOException {
        Path base = RuntimeEnvironment.getTempDirectory().getBasePath();
        if (Files.isDirectory(saved)) {
            try (DirectoryStream<Path> folders = Files.newDirectoryStream(saved, Files::isDirectory)) {
                for (Path folder : folders) {
                    copy(folder, base.resolve(folder.getFileName().toString()));
                }
            }
        }
        Files.createDirectories(sdcard);
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        application = RuntimeEnvironment.getApplication();
        Path granted = saved.resolve(PERMISSIONS);
        if (Files.exists(granted)) {
            shadowOf(application).grantPermissions(Files.readAllLines(granted).toArray(new String[0]));
        }
        return application;
    }

    /** Saves the data folder and the granted permissions: now, or when the last save is a few seconds old. */
    void save(boolean now) {
        if (!now && System.currentTimeMillis() - savedAt < SAVE_EVERY_MILLIS) {
            return;
        }
        savedAt = System.currentTimeMillis();
        Path next = saved.resolveSibling("appdata.new");
        try {
            delete(next);
            QueuedWork.waitToFinish(); // the preferences' pending writes, as Android waits for them when an app stops
            Path data = application.getDataDir().toPath();
            copy(data, next.resolve(data.getFileName().toString()));
            List<String> granted = new ArrayList<>();
            for (String permission : application.getPackageManager().getPackageInfo(application.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (application.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                }
            }
            Files.write(next.resolve(PERMISSIONS), granted);
            delete(saved);
            Files.move(next, saved);
        } catch (IOException | PackageManager.NameNotFoundException e) {
            System.err.println("The app's data was not saved: " + e);
        }
    }

    /** Copies a folder's tree; a file that the app removes meanwhile is left out. */
    private static void copy(Path from, Path to) throws IOException {
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(to.resolve(from.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                try {
                    Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                } catch (NoSuchFileException e) {
                    // removed since it was listed
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException e) {
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private static void delete(Path folder) throws IOException {
        if (!Files.exists(folder)) {
            return;
        }
        Files.walkFileTree(folder, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
