/*
 * Singleton RxJava function that casts any value to List<Device>, letting flatMapIterable emit
 * each element of the raw list that applyChangeSet returns.
 */
package com.tellaza.defa.activity.webview;

import com.tellaza.defa.model.Device;

import io.reactivex.functions.Function;

import java.util.List;

public final class ToList implements Function<Object, List<Device>> {
    @Override
    @SuppressWarnings("unchecked")
    public final List<Device> apply(Object value) {
        return (List<Device>) value;
    }

    public static final ToList INSTANCE = new ToList();

    private ToList() {
        super();
    }
}
