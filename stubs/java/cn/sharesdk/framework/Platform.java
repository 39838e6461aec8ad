/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework): ShareSDK is not served by any Maven
 * registry. A share target; each one shares through its own client app.
 */
package cn.sharesdk.framework;

public abstract class Platform {
    /** The action code reported to a PlatformActionListener for a share. */
    public static final int SHARE_ACTION = 9;

    /** The NAME of the platform class. */
    public abstract String getName();
}
