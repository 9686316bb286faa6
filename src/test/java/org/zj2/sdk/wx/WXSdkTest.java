/*
 * Checks the SDK against a WXApiStub server: the token call on its own, then, in contexts built by
 * auto-configuration, token refresh with Redis and without it, app lookup across several
 * WXAppBundle beans, and the user calls. The refreshes are started by calling scheduleAccessTokens
 * directly instead of waiting for the schedule.
 */
package org.zj2.sdk.wx;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.zj2.lite.service.util.LockUtil;
import org.zj2.sdk.wx.app.WXAccessTokenRepository;
import org.zj2.sdk.wx.app.WXAppBundle;
import org.zj2.sdk.wx.app.WXAppManager;
import org.zj2.sdk.wx.app.data.WXAccessToken;
import org.zj2.sdk.wx.app.data.WXAccessTokenResp;
import org.zj2.sdk.wx.app.data.WXApp;
import org.zj2.sdk.wx.stub.WXApiStub;
import org.zj2.sdk.wx.user.data.WXUserPhoneResp;

class WXSdkTest {

    @EnableAutoConfiguration
    static class App {
    }

    /**
     * Redis database 1 keeps the test's keys, and the WX:* delete below, apart from database 0.
     */
    final ApplicationContextRunner boot = new ApplicationContextRunner().withUserConfiguration(App.class)
            .withPropertyValues("spring.data.redis.database=1");

    /**
     * With Redis auto-configuration excluded, no WXAccessTokenRepository bean exists, as the local
     * lock test asserts, yet WXAppManager.getAccessToken still gives tokens.
     */
    final ApplicationContextRunner local = boot.withPropertyValues("spring.autoconfigure.exclude=" + RedisAutoConfiguration.class.getName());

    /**
     * Two bundles in bean order: wxa1 is in both, first with the right secret s1 and then with
     * bad, and wxa0 has no secret.
     */
    final ApplicationContextRunner redis = boot
            .withBean("first", WXAppBundle.class, () -> bundle(new WXApp("wxa1", "s1", null), new WXApp("wxa0", null, null)))
            .withBean("second", WXAppBundle.class, () -> bundle(new WXApp("wxa2", "s2", null), new WXApp("wxa1", "bad", null)));

    @BeforeAll
    static void startStub() throws Exception {
        // Port 0 takes a free port; the stub accepts only these four app ids, each with its own
        // secret.
        HttpServer stub = WXApiStub.start(0, Map.of("wxa1", "s1", "wxa2", "s2", "wxa3", "s3", "wxa4", "s4"));
        System.setProperty("wx.api.url", "http://localhost:" + stub.getAddress().getPort());
    }

    static WXAppBundle bundle(WXApp... apps) {
        return new WXAppBundle() {
            public List<WXApp> allApps() {
                return List.of(apps);
            }

            public WXApp getApp(String wxAppId) {
                return List.of(apps).stream().filter(app -> app.getWxAppId().equals(wxAppId)).findFirst().orElse(null);
            }
        };
    }

    @Test
    void fetchesAccessToken() {
        WXAccessTokenResp resp = WXClients.appClient.getAccessToken("wxa1", "s1");
        assertTrue(resp.isSuccess());
        assertEquals(7200, resp.getExpiresIn());
        assertNotNull(resp.getAccessToken());
        resp = WXClients.appClient.getAccessToken("wxa1", "bad");
        assertFalse(resp.isSuccess());
        assertEquals(40125, resp.getErrcode());
    }

    @Test
    void refreshesTokensInRedis() {
        redis.run(context -> {
            StringRedisTemplate template = context.getBean(StringRedisTemplate.class);
            // Clears keys left by earlier runs, so any stored token comes only from this test.
            template.delete(template.keys("WX:*"));
            long now = System.currentTimeMillis();
            // wxa2 starts with the stored token "old", and the test expects the refresh to replace
            // it.
            template.opsForValue().set("WX:wxa2:ACCESS_TOKEN", JSON.toJSONString(new WXAccessToken("wxa2", "old", now, now + 200000)));
            // wxa9 belongs to no bundle; the test expects getAccessToken to give null for it.
            template.opsForValue().set("WX:wxa9:ACCESS_TOKEN", JSON.toJSONString(new WXAccessToken("wxa9", "gone", now, now - 1)));
            context.getBean(WXAppManager.class).scheduleAccessTokens();
            String token = JSON.parseObject(template.opsForValue().get("WX:wxa1:ACCESS_TOKEN"), WXAccessToken.class).getAccessToken();
            assertEquals(token, WXAppManager.getAccessToken("wxa1"));
            // getExpire answers in seconds, so the key must outlive the 7200 seconds the stub's
            // token lasts.
            assertTrue(template.getExpire("WX:wxa1:ACCESS_TOKEN") > 7200);
            assertNotEquals("old", WXAppManager.getAccessToken("wxa2"));
            assertFalse(template.hasKey("WX:wxa0:ACCESS_TOKEN"));
            assertNull(WXAppManager.getAccessToken("wxa9"));
            // the lock keys are still held: nothing is fetched
            template.delete("WX:wxa1:ACCESS_TOKEN");
            context.getBean(WXAppManager.class).scheduleAccessTokens();
            assertFalse(template.hasKey("WX:wxa1:ACCESS_TOKEN"));
            // Spring cron has a seconds field, so 0 * * * * ? fires at second 0 of every minute.
            assertTrue(context.getBean(ScheduledTaskHolder.class).getScheduledTasks().stream()
                    .anyMatch(task -> task.getTask() instanceof CronTask cron && cron.getExpression().equals("0 * * * * ?")));
        });
    }

    @Test
    void refreshesTokensLocallyUnderLocalLock() {
        local.withBean(WXAppBundle.class, () -> bundle(new WXApp("wxa3", "s3", null))).run(context -> {
            assertTrue(context.getBeansOfType(WXAccessTokenRepository.class).isEmpty());
            CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
            // Another thread takes LockUtil's lock for wxa3 and holds it until release counts
            // down; waiting on held makes sure it has the lock before the refresh runs.
            Thread holder = new Thread(() -> LockUtil.tryExecute("wxa3", () -> {
                held.countDown();
                assertDoesNotThrow(() -> release.await());
            }));
            holder.start();
            held.await();
            context.getBean(WXAppManager.class).scheduleAccessTokens();
            // tryExecute never waits, so the refresh skipped wxa3 while the lock was held.
            assertNull(WXAppManager.getAccessToken("wxa3"));
            release.countDown();
            holder.join();
            context.getBean(WXAppManager.class).scheduleAccessTokens();
            String token = WXAppManager.getAccessToken("wxa3");
            assertNotNull(token);
            context.getBean(WXAppManager.class).scheduleAccessTokens();
            // A third refresh keeps the token that the second one fetched instead of fetching a
            // new one.
            assertEquals(token, WXAppManager.getAccessToken("wxa3"));
        });
    }

    @Test
    void findsAppsInBundleOrder() {
        redis.run(context -> {
            assertEquals("s2", WXAppManager.getApp("wxa2").getWxAppSecret());
            // getApp took wxa1 from the first bundle, with secret s1, and not the second bundle's
            // bad one.
            assertEquals("s1", WXAppManager.getApp("wxa1").getWxAppSecret());
            assertNull(WXAppManager.getApp("none"));
            // apps() keeps bean order and the duplicate wxa1.
            assertEquals(List.of("wxa1", "wxa0", "wxa2", "wxa1"), WXAppManager.apps().stream().map(WXApp::getWxAppId).toList());
        });
    }

    @Test
    void makesUserCalls() {
        local.withBean(WXAppBundle.class, () -> bundle(new WXApp("wxa4", "s4", null))).run(context -> {
            // The refresh runs first so that getPhone has a token the stub accepts; an unknown
            // token gives errcode 40001.
            context.getBean(WXAppManager.class).scheduleAccessTokens();
            assertNotNull(WXClients.userClient.jsAuth("wxa4", "js1").getOpenid());
            WXUserPhoneResp phone = WXClients.userClient.getPhone("wxa4", "p1");
            assertEquals("86", phone.getPhoneInfo().getCountryCode());
            assertEquals(40029, WXClients.userClient.jsAuth("wxa4", "").getErrcode());
        });
    }
}
