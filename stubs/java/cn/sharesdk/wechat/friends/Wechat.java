/*
 * Stand-in for ShareSDK's Wechat (cn.sharesdk.wechat.friends): ShareSDK is not served by any Maven
 * registry.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }
}
