// Stand-in: ad networks are not rebuilt here. This adapter is never enabled and shows nothing.
package com.teldelor.devro.tamir01;

/** Fallback ad network slot I. */
public final class FallbackNetworkI extends FallbackNetwork {
}
