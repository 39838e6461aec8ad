/*
 * Stand-in for ShareSDK's WechatMoments (cn.sharesdk.wechat.moments): ShareSDK is not served by
 * any Maven registry.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}
