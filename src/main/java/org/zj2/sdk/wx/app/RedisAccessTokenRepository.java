/*
 * Stores each app's access token in Redis as a JSON string under a key built from the app id. It
 * also provides the per-app lock that WXAppManager takes before refreshing a token. Its conditions
 * let it apply only when the StringRedisTemplate class and bean exist and no other token
 * repository bean is defined.
 */
package org.zj2.sdk.wx.app;

import com.alibaba.fastjson.JSON;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.zj2.lite.common.util.BooleanUtil;
import org.zj2.lite.common.util.StrUtil;
import org.zj2.lite.common.util.text.StrFormatter;
import org.zj2.sdk.wx.app.data.WXAccessToken;

@ConditionalOnClass(StringRedisTemplate.class)
@ConditionalOnBean(StringRedisTemplate.class)
@ConditionalOnMissingBean(WXAccessTokenRepository.class)
public class RedisAccessTokenRepository implements WXAccessTokenRepository {

    private static final StrFormatter ACCESS_TOKEN_KEY = StrUtil.getFormatter("WX:{}:ACCESS_TOKEN");

    private static final StrFormatter ACCESS_TOKEN_LOCK_KEY = StrUtil.getFormatter("WX:{}:ACCESS_TOKEN:LOCK");

    @Autowired(required = false)
    private StringRedisTemplate redisTemplate;

    @Override
    public boolean lock(String appId) {
        String key = ACCESS_TOKEN_LOCK_KEY.format(appId);
        // The lock is a key written only if absent, with a 30-second expiry. Nothing here deletes
        // it, so after one caller wins, the others get false for that app until the key expires.
        Boolean b = redisTemplate.opsForValue().setIfAbsent(key, "true", 30000,TimeUnit.MILLISECONDS);
        return BooleanUtil.isTrue(b);
    }

    @Override
    public WXAccessToken getByAppId(String appId) {
        // Without a Redis template the lookup reports no stored token.
        if(redisTemplate == null) {
            return null;
        }
        String key = ACCESS_TOKEN_KEY.format(appId);
        String value = redisTemplate.opsForValue().get(key);
        // A missing or empty value means no stored token; otherwise the JSON is parsed back into a
        // WXAccessToken.
        if(StrUtil.isEmpty(value)) {
            return null;
        }
        return JSON.parseObject(value, WXAccessToken.class);
    }

    @Override
    public void setAccessToken(WXAccessToken token, long timeout) {
        String key = ACCESS_TOKEN_KEY.format(token.getWxAppId());
        String value = JSON.toJSONString(token);
        // The timeout is in milliseconds. WXAppManager passes a value about 65 seconds past the
        // token's expireTime, so the stored copy slightly outlives it.
        redisTemplate.opsForValue().set(key, value, timeout, TimeUnit.MILLISECONDS);
    }
}
