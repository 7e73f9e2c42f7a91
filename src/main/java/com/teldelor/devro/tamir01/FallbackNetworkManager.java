/*
 * Picks and drives fallback ad networks through static state shared by every instance.
 * resetFallbackIndex sets the index back to 0. Each getNextFallbackNetwork call with a non-null
 * parent advances the index by one and scans upward to maxFallbackIndex for a network. A chosen
 * network is marked as owned and enabled, then offered the container that ViewFinder finds for its
 * priority. Created networks are cached in static fields, and the dispatch methods forward
 * activity destroy, pause and resume to each cached one.
 */
package com.teldelor.devro.tamir01;

import android.app.Activity;
import android.view.View;

public final class FallbackNetworkManager implements FallbackController {

    // Index of the fallback network that was chosen last.
    private static int currentFallbackIndex;

    /**
     * Set to false in the static block. getNextFallbackNetwork picks a network only when it is
     * true, and maxFallbackIndex uses it to choose between 1 and 9.
     */
    private final static boolean debugLogging;

    private final static boolean testMode;

    static void doNothing() {
    }

    private static boolean fallbackAttemptFlag;

    private static int networkIdC;
    private static int networkIdD;
    private static int networkIdE;
    private static int networkIdF;
    private static int networkIdG;
    private static int networkIdH;
    private static int networkIdI;
    private static int networkIdJ;
    private static int networkIdK;
    private static int networkIdL;
    private static int networkIdM;
    private static int networkIdN;
    private static int networkIdO;
    private static int networkIdP;
    private static int networkIdQ;
    private static int networkIdR;
    private static int networkIdS;
    private static int networkIdT;
    private static int networkIdU;
    private static int networkIdV;
    private static int networkIdW;
    private static int networkIdX2;
    private static int networkIdY;
    private static int networkIdZ;
    private static int networkIdAA;
    private static int networkIdBB;
    private static int networkIdCC;
    private static int networkIdDD;
    private static int networkIdEE;
    private static int networkIdFF;
    /**
     * Inclusive upper bound of the scan in getNextFallbackNetwork, fixed once at class
     * initialization.
     */
    private static final int maxFallbackIndex;

    static {
        // Every static final must be assigned exactly once here, and debugLogging has to be set
        // before maxFallbackIndex reads it below.
        debugLogging = false;
        testMode = false;

        fallbackAttemptFlag = false;

        networkIdC = -1;
        networkIdD = -1;
        networkIdE = -1;
        networkIdF = -1;
        networkIdG = -1;
        networkIdH = -1;
        // networkIdI alone starts at 0; every other id starts at -1.
        networkIdI = 0;
        networkIdJ = -1;
        networkIdK = -1;
        networkIdL = -1;
        networkIdM = -1;
        networkIdN = -1;
        networkIdO = -1;
        networkIdP = -1;
        networkIdQ = -1;
        networkIdR = -1;
        networkIdS = -1;
        networkIdT = -1;
        networkIdU = -1;
        networkIdV = -1;
        networkIdW = -1;
        networkIdX2 = -1;
        networkIdY = -1;
        networkIdZ = -1;
        networkIdAA = -1;
        networkIdBB = -1;
        networkIdCC = -1;
        networkIdDD = -1;
        networkIdEE = -1;
        networkIdFF = -1;

        // With debugLogging false this is Math.max(0, 9) = 9. With it true it would be Math.max(1,
        // 9), still 9, so the flag cannot change the bound.
        maxFallbackIndex = Math.max(debugLogging ? 1 : 0, 9);
    }

    // References to the fallback network instances that have been created.
    private static FallbackNetworkH fallbackNetworkH;
    /**
     * Each slot stays null until assigned. The dispatch methods test for null before every call.
     */
    private static FallbackNetworkI fallbackNetworkI;
    private static FallbackNetworkJ fallbackNetworkJ;
    private static FallbackNetworkK fallbackNetworkK;
    /**
     * Declared types do not follow the field letters: slots L, P, R, T and U hold the
     * NoOpFallbackNetwork A, D, E, C and B types, whose overrides decline every request.
     */
    private static NoOpFallbackNetworkA fallbackNetworkL;
    private static FallbackNetworkM fallbackNetworkM;
    private static FallbackNetworkN fallbackNetworkN;
    private static FallbackNetworkO fallbackNetworkO;
    private static NoOpFallbackNetworkD fallbackNetworkP;
    private static FallbackNetworkQ fallbackNetworkQ;
    private static NoOpFallbackNetworkE fallbackNetworkR;
    private static FallbackNetworkS fallbackNetworkS;
    private static NoOpFallbackNetworkC fallbackNetworkT;
    private static NoOpFallbackNetworkB fallbackNetworkU;
    private static FallbackNetworkV fallbackNetworkV;

    @Override
    public final void resetFallbackIndex() {
        // After this, the next getNextFallbackNetwork call with a non-null parent starts its scan
        // at 1.
        currentFallbackIndex = 0;
    }

    @Override
    public final void getNextFallbackNetwork(final Activity activity, final View parent) {
        // A null parent returns at once and leaves the index where it was, so the round does not
        // advance.
        if (parent != null) {
            FallbackNetwork network = null;
            // The shared index is advanced before scanning, so each call starts one step further.
            // After a reset the first call scans 1 to 9 and the second 2 to 9. The loop variable
            // moves on, but currentFallbackIndex changes again only when a network is picked.
            int index = currentFallbackIndex + 1;
            currentFallbackIndex = index;
            for (; index <= maxFallbackIndex; index++) {
                // LeadBolt is only chosen with debug logging on and an index of -1.
                if (debugLogging && index == -1) {
                    // Records the picked index so the next call continues after it.
                    currentFallbackIndex = index;
                    // Created lazily and kept in its static slot, so later picks and the dispatch
                    // methods reuse one instance.
                    if (fallbackNetworkN == null) {
                        fallbackNetworkN = new FallbackNetworkN();
                    }
                    network = fallbackNetworkN;
                    break;
                }
            }
            // There may not be a network to use if all attempts have failed.
            if (network != null) {
                // owner links the network back to this manager and enabled marks it active. Both
                // are set before the container lookup, so they hold even when no container is
                // found.
                network.owner = this;
                network.enabled = true;
            }
            if (network != null) {
                // ViewFinder.find searches under parent using the network's priority. When it
                // returns null, the network stays set up but canShow is not called.
                final View container = ViewFinder.find(parent, network.getPriority());
                if (container != null) {
                    // The boolean from canShow is not used, and this method returns nothing to its
                    // caller.
                    network.canShow(activity, container);
                }
            }
        }
    }

    /**
     * Forwards the activity's destroy to each cached network in the fixed order H through V. Slots
     * never filled are null and skipped, so a call before any pick does nothing.
     */
    static void dispatchActivityDestroy(final Activity activity) {
        if (fallbackNetworkH != null) {
            fallbackNetworkH.onActivityDestroy(activity);
        }
        if (fallbackNetworkI != null) {
            fallbackNetworkI.onActivityDestroy(activity);
        }
        if (fallbackNetworkJ != null) {
            fallbackNetworkJ.onActivityDestroy(activity);
        }
        if (fallbackNetworkK != null) {
            fallbackNetworkK.onActivityDestroy(activity);
        }
        if (fallbackNetworkL != null) {
            fallbackNetworkL.onActivityDestroy(activity);
        }
        if (fallbackNetworkM != null) {
            fallbackNetworkM.onActivityDestroy(activity);
        }
        if (fallbackNetworkN != null) {
            fallbackNetworkN.onActivityDestroy(activity);
        }
        if (fallbackNetworkO != null) {
            fallbackNetworkO.onActivityDestroy(activity);
        }
        if (fallbackNetworkP != null) {
            fallbackNetworkP.onActivityDestroy(activity);
        }
        if (fallbackNetworkQ != null) {
            fallbackNetworkQ.onActivityDestroy(activity);
        }
        if (fallbackNetworkR != null) {
            fallbackNetworkR.onActivityDestroy(activity);
        }
        if (fallbackNetworkS != null) {
            fallbackNetworkS.onActivityDestroy(activity);
        }
        if (fallbackNetworkT != null) {
            fallbackNetworkT.onActivityDestroy(activity);
        }
        if (fallbackNetworkU != null) {
            fallbackNetworkU.onActivityDestroy(activity);
        }
        if (fallbackNetworkV != null) {
            fallbackNetworkV.onActivityDestroy(activity);
        }
    }

    /**
     * Same order and null checks as dispatchActivityDestroy, for pause.
     */
    static void dispatchActivityPause(final Activity activity) {
        if (fallbackNetworkH != null) {
            fallbackNetworkH.onActivityPause(activity);
        }
        if (fallbackNetworkI != null) {
            fallbackNetworkI.onActivityPause(activity);
        }
        if (fallbackNetworkJ != null) {
            fallbackNetworkJ.onActivityPause(activity);
        }
        if (fallbackNetworkK != null) {
            fallbackNetworkK.onActivityPause(activity);
        }
        if (fallbackNetworkL != null) {
            fallbackNetworkL.onActivityPause(activity);
        }
        if (fallbackNetworkM != null) {
            fallbackNetworkM.onActivityPause(activity);
        }
        if (fallbackNetworkN != null) {
            fallbackNetworkN.onActivityPause(activity);
        }
        if (fallbackNetworkO != null) {
            fallbackNetworkO.onActivityPause(activity);
        }
        if (fallbackNetworkP != null) {
            fallbackNetworkP.onActivityPause(activity);
        }
        if (fallbackNetworkQ != null) {
            fallbackNetworkQ.onActivityPause(activity);
        }
        if (fallbackNetworkR != null) {
            fallbackNetworkR.onActivityPause(activity);
        }
        if (fallbackNetworkS != null) {
            fallbackNetworkS.onActivityPause(activity);
        }
        if (fallbackNetworkT != null) {
            fallbackNetworkT.onActivityPause(activity);
        }
        if (fallbackNetworkU != null) {
            fallbackNetworkU.onActivityPause(activity);
        }
        if (fallbackNetworkV != null) {
            fallbackNetworkV.onActivityPause(activity);
        }
    }

    /**
     * Same order and null checks as the destroy and pause dispatchers, for resume. A network added
     * to one of these three lists belongs in the other two as well.
     */
    static void dispatchActivityResume(final Activity activity) {
        if (fallbackNetworkH != null) {
            fallbackNetworkH.onActivityResume(activity);
        }
        if (fallbackNetworkI != null) {
            fallbackNetworkI.onActivityResume(activity);
        }
        if (fallbackNetworkJ != null) {
            fallbackNetworkJ.onActivityResume(activity);
        }
        if (fallbackNetworkK != null) {
            fallbackNetworkK.onActivityResume(activity);
        }
        if (fallbackNetworkL != null) {
            fallbackNetworkL.onActivityResume(activity);
        }
        if (fallbackNetworkM != null) {
            fallbackNetworkM.onActivityResume(activity);
        }
        if (fallbackNetworkN != null) {
            fallbackNetworkN.onActivityResume(activity);
        }
        if (fallbackNetworkO != null) {
            fallbackNetworkO.onActivityResume(activity);
        }
        if (fallbackNetworkP != null) {
            fallbackNetworkP.onActivityResume(activity);
        }
        if (fallbackNetworkQ != null) {
            fallbackNetworkQ.onActivityResume(activity);
        }
        if (fallbackNetworkR != null) {
            fallbackNetworkR.onActivityResume(activity);
        }
        if (fallbackNetworkS != null) {
            fallbackNetworkS.onActivityResume(activity);
        }
        if (fallbackNetworkT != null) {
            fallbackNetworkT.onActivityResume(activity);
        }
        if (fallbackNetworkU != null) {
            fallbackNetworkU.onActivityResume(activity);
        }
        if (fallbackNetworkV != null) {
            fallbackNetworkV.onActivityResume(activity);
        }
    }

    static void inspectFallbackNetworks() {
        if (fallbackNetworkH != null) {
            final FallbackNetworkH network = fallbackNetworkH;
        }
        if (fallbackNetworkI != null) {
            final FallbackNetworkI network = fallbackNetworkI;
        }
        if (fallbackNetworkJ != null) {
            final FallbackNetworkJ network = fallbackNetworkJ;
        }
        if (fallbackNetworkK != null) {
            final FallbackNetworkK network = fallbackNetworkK;
        }
        if (fallbackNetworkL != null) {
            final NoOpFallbackNetworkA network = fallbackNetworkL;
        }
        if (fallbackNetworkM != null) {
            final FallbackNetworkM network = fallbackNetworkM;
        }
        if (fallbackNetworkN != null) {
            final FallbackNetworkN network = fallbackNetworkN;
        }
        if (fallbackNetworkO != null) {
            final FallbackNetworkO network = fallbackNetworkO;
        }
        if (fallbackNetworkP != null) {
            final NoOpFallbackNetworkD network = fallbackNetworkP;
        }
        if (fallbackNetworkQ != null) {
            final FallbackNetworkQ network = fallbackNetworkQ;
        }
        if (fallbackNetworkR != null) {
            final NoOpFallbackNetworkE network = fallbackNetworkR;
        }
        if (fallbackNetworkS != null) {
            final FallbackNetworkS network = fallbackNetworkS;
        }
        if (fallbackNetworkT != null) {
            final NoOpFallbackNetworkC network = fallbackNetworkT;
        }
        if (fallbackNetworkU != null) {
            final NoOpFallbackNetworkB network = fallbackNetworkU;
        }
        if (fallbackNetworkV != null) {
            final FallbackNetworkV network = fallbackNetworkV;
        }
    }

    static void inspectNetworksQuietly() {
        if (fallbackNetworkH != null) {
            final FallbackNetworkH network = fallbackNetworkH;
        }
        if (fallbackNetworkI != null) {
            final FallbackNetworkI network = fallbackNetworkI;
        }
        if (fallbackNetworkJ != null) {
            final FallbackNetworkJ network = fallbackNetworkJ;
        }
        if (fallbackNetworkK != null) {
            final FallbackNetworkK network = fallbackNetworkK;
        }
        if (fallbackNetworkL != null) {
            final NoOpFallbackNetworkA network = fallbackNetworkL;
        }
        if (fallbackNetworkM != null) {
            final FallbackNetworkM network = fallbackNetworkM;
        }
        if (fallbackNetworkN != null) {
            final FallbackNetworkN network = fallbackNetworkN;
        }
        if (fallbackNetworkO != null) {
            final FallbackNetworkO network = fallbackNetworkO;
        }
        if (fallbackNetworkP != null) {
            final NoOpFallbackNetworkD network = fallbackNetworkP;
        }
        if (fallbackNetworkQ != null) {
            final FallbackNetworkQ network = fallbackNetworkQ;
        }
        if (fallbackNetworkR != null) {
            final NoOpFallbackNetworkE network = fallbackNetworkR;
        }
        if (fallbackNetworkS != null) {
            final FallbackNetworkS network = fallbackNetworkS;
        }
        if (fallbackNetworkT != null) {
            final NoOpFallbackNetworkC network = fallbackNetworkT;
        }
        if (fallbackNetworkU != null) {
            final NoOpFallbackNetworkB network = fallbackNetworkU;
        }
        if (fallbackNetworkV != null) {
            final FallbackNetworkV network = fallbackNetworkV;
        }
    }
}
