package com;

/**
 * Stand-in for the ad SDK's load and show calls, which no registry serves: no ad is loaded or
 * shown.
 */
public class PinkiePie {

    public static void DianePie() {
    }
}
