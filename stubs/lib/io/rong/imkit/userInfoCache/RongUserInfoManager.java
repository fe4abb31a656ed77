/*
 * Stand-in for RongCloud IM's io.rong.imkit.userInfoCache.RongUserInfoManager (not served): the
 * user info cache. RongIM (stand-in) puts a sender's user info in it when the sender's message
 * carries one.
 */
package io.rong.imkit.userInfoCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> cache = new ConcurrentHashMap<>();

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    /** The cached info of this user, or null. */
    public UserInfo getUserInfo(String userId) {
        // A miss just gives null here; the SDK would also ask the user info provider.
        return userId == null ? null : cache.get(userId);
    }

    public void putUserInfo(String userId, UserInfo userInfo) {
        cache.put(userId, userInfo);
    }
}
