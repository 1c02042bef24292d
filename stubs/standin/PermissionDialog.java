// Stand-in for the phone's permission prompt in the window of the start command: a modal question over the app's
// window, Allow or Deny (closing it denies); the app waits meanwhile, as it does behind the phone's prompt.
package standin;

import android.app.Activity;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class PermissionDialog implements ActivityHost.PermissionPrompt {
    private final Component owner;

    PermissionDialog(Component owner) {
        this.owner = owner;
    }

    @Override
    public boolean allow(Activity activity, String[] permissions) {
        StringBuilder message = new StringBuilder("Allow ")
                .append(activity.getApplicationInfo().loadLabel(activity.getPackageManager())).append(" to use");
        for (String permission : permissions) {
            message.append("\n").append(permission.substring(permission.lastIndexOf('.') + 1));
        }
        int[] answer = new int[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                answer[0] = JOptionPane.showOptionDialog(owner, message + "?", "Permission request",
                        JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[] {"Allow", "Deny"},
                        "Allow");
                SwingUtilities.getWindowAncestor(owner).toFront(); // typed keys go to the app again
                owner.requestFocus();
            });
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
        return answer[0] == 0;
    }
}
