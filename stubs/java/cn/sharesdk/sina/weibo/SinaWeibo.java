/*
 * Stand-in for ShareSDK's SinaWeibo (cn.sharesdk.sina.weibo): ShareSDK is not served by any Maven
 * registry.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }
}
