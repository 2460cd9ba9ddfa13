// Stand-in for androidx.databinding:databinding-runtime (not served): DataBindingComponent, with
// only what the app uses. The app passes none, so it is an empty marker interface, as in the library
// when no binding adapters are declared.
package androidx.databinding;

public interface DataBindingComponent {
}
