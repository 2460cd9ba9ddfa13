/*
 * Keeps an ordered list of PoolingContainerListener objects for one view and calls onRelease on
 * each when that view is recycled.
 */
package app.pool;

import androidx.customview.poolingcontainer.PoolingContainerListener;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

final class ListenerHolder {
    private final ArrayList<PoolingContainerListener> listeners = new ArrayList<>();

    // Notifies the listeners from the last to the first.
    public final void dispatchRecycled() {
        // getLastIndex is -1 for an empty list, so the loop does not run.
        for (int i = CollectionsKt.getLastIndex(this.listeners); -1 < i; i--) {
            this.listeners.get(i).onRelease();
        }
    }
}
