// Stand-in: ad networks are not rebuilt here. FallbackNetworkManager implements this interface.
package com.teldelor.devro.tamir01;

import android.app.Activity;
import android.view.View;

/** Picks the next fallback ad network for a parent view. */
public interface FallbackController {
    void resetFallbackIndex();

    void getNextFallbackNetwork(Activity activity, View parent);
}
