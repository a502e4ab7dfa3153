package views;

import android.view.View;

import java.util.WeakHashMap;

public final class ViewUtils {
    /** Per-view state kept no longer than its view. */
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();

    private ViewUtils() {
    }
}
