package org.zj2.sdk.wx;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.zj2.lite.spring.SpringContextHolder;
import org.zj2.sdk.wx.app.RedisAccessTokenRepository;
import org.zj2.sdk.wx.app.WXAppManager;

/**
 * Registers the SDK in a Spring Boot application; RedisAccessTokenRepository's own conditions
 * decide whether it is registered.
 */
@AutoConfiguration(after = RedisAutoConfiguration.class)
@EnableScheduling
@Import({SpringContextHolder.class, WXAppManager.class, RedisAccessTokenRepository.class})
public class WXAutoConfiguration {
}
