// Stand-in for MoPub's com.mopub.common.util.Views (view helpers).
package com.mopub.common.util;

import android.view.View;
import android.view.ViewGroup;

public class Views {

    private Views() {
    }

    /** Detaches the view from its parent; a null view or one without a parent is left alone. */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
