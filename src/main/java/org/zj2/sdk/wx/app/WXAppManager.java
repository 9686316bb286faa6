/*
 * Gathers the apps offered by every WXAppBundle bean and keeps each app's access token fresh. A
 * scheduled job runs every minute, takes a per-app lock, and fetches a new token through the
 * shared app client when the stored one is missing or near expiry. Tokens live in a local cache
 * and, when a WXAccessTokenRepository bean exists, also in that shared repository. Readers call
 * getAccessToken, which checks the local cache first and falls back to the repository.
 */
package org.zj2.sdk.wx.app;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.scheduling.annotation.Scheduled;
import org.zj2.lite.common.util.CollUtil;
import org.zj2.lite.service.cache.CacheUtil;
import org.zj2.lite.service.util.LockUtil;
import org.zj2.lite.spring.SpringBean;
import org.zj2.sdk.wx.WXClients;
import org.zj2.sdk.wx.app.data.WXAccessToken;
import org.zj2.sdk.wx.app.data.WXAccessTokenResp;
import org.zj2.sdk.wx.app.data.WXApp;

public class WXAppManager {

    /**
     * Resolved on each use; a null array is treated as having no apps.
     */
    private final static SpringBean<WXAppBundle[]> BUNDLES_REF = SpringBean.of(WXAppBundle[].class);

    /**
     * When get() returns null, tokens are kept only in the local cache and locking falls back to
     * LockUtil.
     */
    private final static SpringBean<WXAccessTokenRepository> ACCESS_TOKEN_REPOSITORY = SpringBean.of(WXAccessTokenRepository.class);

    /**
     * The cron fires at second zero of every minute, giving several checks inside the four-minute
     * refresh window before a token lapses.
     */
    @Scheduled(cron = "0 * * * * ?")
    public void scheduleAccessTokens() {
        for(WXApp app : CollUtil.def(apps())) {
            checkAndUpdateAccessToken(app);
        }
    }

    /**
     * Concatenates every bundle's apps in bundle order; with no bundles the result is an empty
     * list, not null.
     */
    public static List<WXApp> apps() {
        List<WXApp> apps = new ArrayList<>();
        WXAppBundle[] bundles = BUNDLES_REF.get();
        if(bundles != null) {
            for(WXAppBundle bundle : bundles) {
                CollUtil.addAll(apps, bundle.allApps(), true);
            }
        }
        return apps;
    }

    /**
     * Asks each bundle in turn and returns the first non-null match, or null when no bundle knows
     * the id.
     */
    public static WXApp getApp(String wxAppId) {
        WXAppBundle[] bundles = BUNDLES_REF.get();
        if(bundles != null) {
            for(WXAppBundle bundle : bundles) {
                WXApp app = bundle.getApp(wxAppId);
                if(app != null) {
                    return app;
                }
            }
        }
        return null;
    }

    /**
     * Apps without a secret cannot request a token and are skipped. With a repository, its lock
     * lets one caller refresh an app per lock period (30 seconds in the Redis version). Without a
     * repository, LockUtil.tryExecute keyed by the app id guards the refresh.
     */
    static void checkAndUpdateAccessToken(WXApp app) {
        if(app == null || StringUtils.isEmpty(app.getWxAppSecret())) {
            return;
        }

        WXAccessTokenRepository repository = ACCESS_TOKEN_REPOSITORY.get();
        if(repository == null) {
            LockUtil.tryExecute(app.getWxAppId(), () -> checkAndUpdateAccessToken0(app));
        } else if(repository.lock(app.getWxAppId())) {
            checkAndUpdateAccessToken0(app);
        }
    }

    /**
     * With a repository, the check reads the shared copy directly, so the decision follows the
     * shared store rather than this instance's cache.
     */
    private static void checkAndUpdateAccessToken0(WXApp app) {
        // with no repository, the local cache holds the token
        WXAccessToken accessToken = ACCESS_TOKEN_REPOSITORY.get() == null ? getAccessTokenObj(app.getWxAppId()) : getAccessTokenObj0(app.getWxAppId());
        // refresh when missing or expiring within the next four minutes
        if (accessToken == null || accessToken.getExpireTime() < System.currentTimeMillis() + 240000L) {
            // Failures are swallowed so the scheduler loop moves on to the next app; a later
            // minute's tick retries once the lock allows it.
            try {
                updateAccessToken(app);
            } catch (Throwable ignore) {
            }
        }
    }

    private static void updateAccessToken(WXApp app) {
        WXAccessTokenResp resp = WXClients.appClient.getAccessToken(app.getWxAppId(), app.getWxAppSecret());
        if (resp != null && resp.isSuccess()) {
            long createTime = System.currentTimeMillis();
            // Example: expires_in 7200 gives expireAt = now + 7,195,000 ms (5 s early) and a
            // storage timeout of 7,260,000 ms, so the stored entry outlives expireAt by about 65
            // s.
            long expireAt = createTime + (resp.getExpiresIn() * 1000L) - 5000L;
            long timeout = resp.getExpiresIn() * 1000L + 60000;
            WXAccessToken accessToken = new WXAccessToken();
            accessToken.setWxAppId(app.getWxAppId());
            accessToken.setAccessToken(resp.getAccessToken());
            accessToken.setCreateTime(createTime);
            accessToken.setExpireTime(expireAt);
            WXAccessTokenRepository repository = ACCESS_TOKEN_REPOSITORY.get();
            if (repository != null) {
                // With a repository, this instance's cache is set without a timeout and only the
                // shared copy gets one. getAccessTokenObj rejects the cached entry by its
                // expireTime once that passes.
                CacheUtil.DEF_CACHE.set(WXAccessToken.class, app.getWxAppId(), accessToken);
                repository.setAccessToken(accessToken, timeout);
            } else {
                CacheUtil.DEF_CACHE.set(WXAccessToken.class, app.getWxAppId(), accessToken, timeout);
            }
        }
    }

    public static String getAccessToken(String wxAppId) {
        WXAccessToken accessToken = getAccessTokenObj(wxAppId);
        return accessToken == null ? null : accessToken.getAccessToken();
    }

    public static WXAccessToken getAccessTokenObj(String wxAppId) {
        // getAccessTokenObj0 is passed as the loader for a local miss. If the cached token is null
        // or past expireTime, the repository is read directly, and null is returned when that copy
        // is also missing or expired.
        WXAccessToken accessToken = CacheUtil.DEF_CACHE.get(WXAccessToken.class, wxAppId, WXAppManager::getAccessTokenObj0);
        if (isInvalidAccessToken(accessToken)) {
            accessToken = getAccessTokenObj0(wxAppId);
            if(isInvalidAccessToken(accessToken)) {
                return null;
            }
        }
        return accessToken;
    }

    /**
     * Compares the current time with expireTime, which was already set 5 s before the real expiry.
     */
    private static boolean isInvalidAccessToken(WXAccessToken accessToken) {
        return accessToken == null || accessToken.getExpireTime() < System.currentTimeMillis();
    }

    /**
     * Returns null when no repository bean exists.
     */
    private static WXAccessToken getAccessTokenObj0(String wxAppId) {
        WXAccessTokenRepository repository = ACCESS_TOKEN_REPOSITORY.get();
        return repository == null ?  null : repository.getByAppId(wxAppId);
    }
}
