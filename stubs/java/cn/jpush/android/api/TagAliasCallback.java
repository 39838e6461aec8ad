/*
 * Stand-in for JPush's TagAliasCallback (cn.jpush.android.api): JPush is not served by any Maven
 * registry. Receives the outcome of JPushInterface.setAlias.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
