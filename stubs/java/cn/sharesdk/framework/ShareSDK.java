/*
 * Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework): ShareSDK is not served by any Maven
 * registry. Knows the share platforms by name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static Platform[] platforms;

    public static synchronized void initSDK(Context context) {
        if (platforms == null) {
            platforms = new Platform[]{new Wechat(), new WechatMoments(), new SinaWeibo(), new QQ()};
        }
    }

    /** The platform of that NAME, or null for a name this SDK doesn't know. */
    public static Platform getPlatform(Context context, String name) {
        initSDK(context);
        for (Platform platform : platforms) {
            if (platform.getName().equals(name)) {
                return platform;
            }
        }
        return null;
    }
}
