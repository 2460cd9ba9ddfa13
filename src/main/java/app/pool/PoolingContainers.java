/*
 * Tags views with a pooling flag and with a per-view ListenerHolder, and walks a view tree to tell
 * every holder that its view was recycled. Holders are created lazily and stored in the view's tag
 * under a fixed key, so later calls on the same view reuse the same holder.
 */
package app.pool;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;
import androidx.core.view.ViewKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public final class PoolingContainers {
    private static final int IS_POOLING_CONTAINER_TAG = PoolingTags.is_pooling_container_tag;
    private static final int LISTENER_HOLDER_TAG = PoolingTags.pooling_container_listener_holder_tag;

    public static final void dispatchRecycle(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // getAllViews yields the view itself and then its descendants, whereas
        // dispatchRecycleGroup below uses getDescendants, which leaves out the group itself.
        Iterator<View> it = ViewKt.getAllViews(view).iterator();
        while (it.hasNext()) {
            getOrCreateHolder(it.next()).dispatchRecycled();
        }
    }

    public static final void dispatchRecycleGroup(ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(viewGroup, "<this>");
        Iterator<View> it = ViewGroupKt.getDescendants(viewGroup).iterator();
        while (it.hasNext()) {
            getOrCreateHolder(it.next()).dispatchRecycled();
        }
    }

    private static final ListenerHolder getOrCreateHolder(View view) {
        // A view visited without a holder gets an empty one attached, so a dispatch can add tags
        // to views across the tree.
        ListenerHolder orNull = (ListenerHolder) view.getTag(LISTENER_HOLDER_TAG);
        if (orNull != null) {
            return orNull;
        }
        ListenerHolder listenerHolder = new ListenerHolder();
        view.setTag(LISTENER_HOLDER_TAG, listenerHolder);
        return listenerHolder;
    }

    public static final void setIsPoolingContainer(View view, boolean isPoolingContainer) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(IS_POOLING_CONTAINER_TAG, Boolean.valueOf(isPoolingContainer));
    }
}
