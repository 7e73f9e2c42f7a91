// Stand-in: ad networks are not rebuilt here. Finds an ad container by id inside a parent view.
package com.teldelor.devro.tamir01;

import android.view.View;

/** Looks up the view that would hold an ad. */
final class ViewFinder {
    private ViewFinder() {
    }

    static View find(View parent, int key) {
        return parent.findViewById(key);
    }
}
