// Host glue for the start command: Robolectric boots only inside its JUnit runner, so main() hands one
// AppWindowSession to JUnitCore; the session shows the app in a window.
package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class AppLauncher {
    public static void main(String[] args) {
        System.setProperty("standin.window", "true");
        Result result = new JUnitCore().run(Request.method(AppWindowSession.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private AppLauncher() {
    }
}
