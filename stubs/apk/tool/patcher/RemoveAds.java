package apk.tool.patcher;

/**
 * Stand-in for the ad-removal purchase check, which no registry serves: ads are never removed
 * (unpaid).
 */
public class RemoveAds {

    public static boolean Zero_2() {
        return false;
    }
}
