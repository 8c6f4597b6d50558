// Stand-in for the androidx data-binding runtime: DataBindingComponent (the generated app has no binding adapters, so it is empty).
package androidx.databinding;

public interface DataBindingComponent {
}
