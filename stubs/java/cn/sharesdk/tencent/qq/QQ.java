/*
 * Stand-in for ShareSDK's QQ (cn.sharesdk.tencent.qq): ShareSDK is not served by any Maven
 * registry.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }
}
