// Stand-in: ad networks are not rebuilt here. This adapter is never enabled and shows nothing.
package com.teldelor.devro.tamir01;

/** Fallback ad network slot V. */
public final class FallbackNetworkV extends FallbackNetwork {
}
