// Stand-in for io.realm.RealmRecyclerViewAdapter: a RecyclerView adapter over a live Realm collection that
// refreshes itself (notifyDataSetChanged) after commits that change it, while attached.
package io.realm;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    private final boolean autoUpdate;
    private final OrderedRealmCollection<T> data;
    private RealmStore.Watch watch;

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.data = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RealmStore store = data instanceof RealmResults ? ((RealmResults<T>) data).store
                : data instanceof RealmList ? ((RealmList<T>) data).store : null;
        if (autoUpdate && store != null && watch == null) {
            Realm realm = data instanceof RealmResults ? ((RealmResults<T>) data).realm : null;
            // Any reported change redraws the whole list through notifyDataSetChanged, while
            // Realm's adapter sends item range insertions, removals and changes taken from the
            // change set.
            watch = store.new Watch(realm, () -> new java.util.ArrayList<>(data), cs -> notifyDataSetChanged());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (watch != null) watch.stop();
        watch = null;
    }

    @Override
    public int getItemCount() {
        return data != null && data.isValid() ? data.size() : 0;
    }

    public T getItem(int index) {
        if (index < 0) throw new IllegalArgumentException("Only indexes >= 0 are allowed. Input was: " + index);
        return data != null && data.isValid() && index < data.size() ? data.get(index) : null;
    }

    public OrderedRealmCollection<T> getData() {
        return data;
    }
}
