// Stand-in for the androidx data-binding runtime: ViewDataBinding, the base of the generated *Binding classes.
// Views are found by the tags the layouts carry ("layout/<name>_0" on the root, "binding_N" on bound views) and by
// the id-to-slot map of each binding; expressions run in executeBindings, scheduled on the main looper.
package androidx.databinding;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class ViewDataBinding extends BaseObservable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final DataBindingComponent mBindingComponent;
    /** The root view of the bound layout. */
    public final View mRoot;
    private FieldListener[] mLocalFieldObservers;
    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            // Runs the bindings at once. The library's rebind runnable first checks that the root
            // is attached to a window, and if it is not, waits until the root is attached again.
            executePendingBindings();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent instanceof DataBindingComponent ? (DataBindingComponent) bindingComponent : null;
        mRoot = root;
        mLocalFieldObservers = new FieldListener[localFieldCount];
    }

    public View getRoot() {
        return mRoot;
    }

    /** Stores this binding on its root view, where DataBindingUtil.getBinding finds it. */
    protected void setRootTag(View view) {
        view.setTag(androidx.databinding.library.R.id.dataBinding, this);
    }

    static ViewDataBinding getBinding(View view) {
        if (view == null) return null;
        Object tag = view.getTag(androidx.databinding.library.R.id.dataBinding);
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /** Runs the pending expressions now (on the calling thread). */
    public void executePendingBindings() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) return;
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /** Schedules executePendingBindings on the main looper (once, however often it is asked). */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) return;
            mPendingRebind = true;
        }
        // Posts through a main-looper Handler. The library posts a Choreographer frame callback on
        // API 16 and up, so there the rebind waits for the next frame.
        MAIN.post(mRebindRunnable);
    }

    /** Observes {@code observable} as local field {@code localFieldId}; its property changes go to onFieldChange. */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        // Grows the observer array for an id past localFieldCount; in the library the array keeps
        // the size set in the constructor.
        if (localFieldId >= mLocalFieldObservers.length) {
            FieldListener[] grown = new FieldListener[localFieldId + 1];
            System.arraycopy(mLocalFieldObservers, 0, grown, 0, mLocalFieldObservers.length);
            mLocalFieldObservers = grown;
        }
        FieldListener old = mLocalFieldObservers[localFieldId];
        if (old != null && old.target == observable) return false;
        unregisterFrom(localFieldId);
        // Returns false after unregistering for a null observable, whereas the library returns
        // true when it removed a listener.
        if (observable == null) return false;
        FieldListener listener = new FieldListener(this, localFieldId, observable);
        mLocalFieldObservers[localFieldId] = listener;
        observable.addOnPropertyChangedCallback(listener);
        return true;
    }

    private boolean unregisterFrom(int localFieldId) {
        if (localFieldId >= mLocalFieldObservers.length) return false;
        FieldListener old = mLocalFieldObservers[localFieldId];
        if (old == null) return false;
        mLocalFieldObservers[localFieldId] = null;
        old.target.removeOnPropertyChangedCallback(old);
        return true;
    }

    private void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (onFieldChange(localFieldId, object, fieldId)) requestRebind();
    }

    private static final class FieldListener extends Observable.OnPropertyChangedCallback {
        final WeakReference<ViewDataBinding> binding;
        final int localFieldId;
        final Observable target;

        FieldListener(ViewDataBinding binding, int localFieldId, Observable target) {
            this.binding = new WeakReference<>(binding);
            this.localFieldId = localFieldId;
            this.target = target;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            ViewDataBinding b = binding.get();
            if (b == null) {
                target.removeOnPropertyChangedCallback(this);
            } else if (sender == target) {
                b.handleFieldChange(localFieldId, sender, propertyId);
            }
        }
    }

    /**
     * Collects the views of a bound layout into {@code numBindings} slots: the root by its "layout/..._N" tag,
     * bound views by their "binding_N" tags, other views by id through {@code viewsWithIds} (id -> slot).
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings, SparseIntArray viewsWithIds) {
        // Takes no included-layout table, unlike the library's mapBindings, so views of included
        // layouts are collected as plain views instead of getting bindings of their own.
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) return;
        Object tag = view.getTag();
        String s = tag instanceof String ? (String) tag : null;
        int index = -1;
        if (s != null && isRoot && s.startsWith("layout")) {
            index = parseIndex(s, s.lastIndexOf('_') + 1);
        } else if (s != null && s.startsWith("binding_")) {
            index = parseIndex(s, "binding_".length());
        }
        if (index < 0 && viewsWithIds != null && view.getId() > 0) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) bindings[index] = view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static int parseIndex(String s, int start) {
        try {
            return Integer.parseInt(s.substring(start));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return -1;
        }
    }

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    protected static Drawable getDrawableFromResource(View view, int resourceId) {
        return view.getContext().getDrawable(resourceId);
    }
}
