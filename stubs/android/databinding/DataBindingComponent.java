// Stand-in for the data-binding runtime's DataBindingComponent (generated per app by the data-binding compiler; here no adapter needs an instance).
package android.databinding;

public interface DataBindingComponent {
}
