/*
 * Stand-in for the data binding runtime library of the 3.x line (not served). The app has no
 * binding adapters of its own, so the component is always null.
 */
package android.databinding;

public interface DataBindingComponent {
}
