/*
 * Shows or hides a view by id. Hiding uses GONE, which also frees the view's layout space, and an
 * id that is not found is ignored.
 */
package com.sellevo.giaterm.utils;

import android.app.Activity;
import android.view.View;

public class ViewHelper {
    public static void show(Activity activity, int id) {
        View view = activity.findViewById(id);

        if (view == null) return;

        view.setVisibility(View.VISIBLE);
    }

    public static void hide(Activity activity, int id) {
        View view = activity.findViewById(id);

        if (view == null) return;

        view.setVisibility(View.GONE);
    }
}
