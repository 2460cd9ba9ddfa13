package app.pool;

import java.util.ArrayList;

import collections.ListHelpers;

final class ListenerHolder {
    private final ArrayList<RecycleListener> listeners = new ArrayList<>();

    // Notifies the listeners from the last to the first.
    public final void dispatchRecycled() {
        // Counts down to index 0; with no listeners the body never runs.
        for (int i = ListHelpers.lastIndex(this.listeners); -1 < i; i--) {
            this.listeners.get(i).onRecycled();
        }
    }
}
