package badge;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The unread count on the launcher icon, through ShortcutBadger. Launchers without badge support
 * ignore it.
 */
public final class BadgeCounter {
    private BadgeCounter() {
    }

    public static void setCount(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }

    public static void clear(Context context) {
        ShortcutBadger.removeCount(context);
    }
}
