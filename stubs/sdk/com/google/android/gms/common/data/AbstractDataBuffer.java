// Stand-in for Google Play services, which is not served here: a list of results that is closed when read.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public class AbstractDataBuffer<T> {
    private final List<T> items;

    protected AbstractDataBuffer(List<T> items) {
        this.items = new ArrayList<T>(items);
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    public void close() {
        items.clear();
    }
}
