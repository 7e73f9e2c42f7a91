// Stand-in: ad networks are not rebuilt here. Nothing calls back through this interface.
package com.teldelor.devro.tamir01;

/** Callback handed to FallbackNetwork.showAd. */
public interface AdCallback {
}
