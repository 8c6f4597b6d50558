package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * The app's mapper as DataBindingUtil loads it: knows no layout itself and names the app's own
 * mapper (com.tellaza.defa.DataBinderMapperImpl, which names its library mappers) as dependency.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return Collections.singletonList(new com.tellaza.defa.DataBinderMapperImpl());
    }
}
