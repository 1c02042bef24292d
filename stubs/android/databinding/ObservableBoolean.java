// Stand-in for the data-binding runtime 3.x ObservableBoolean (library 3.x is not served).
package android.databinding;

public class ObservableBoolean extends BaseObservable {
    private boolean value;

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    /**
     * Observers hear of a change only, not of setting the same value again.
     */
    public void set(boolean value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
