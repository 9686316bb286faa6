/*
 * Builds apps from the command line in the appBundle bean, then in main waits until WXAppManager
 * holds a token for each app with a secret, prints every app's token and the answers of the login
 * and phone calls, and closes the context, which ends the run.
 */
package org.zj2.sdk.wx.example;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.zj2.sdk.wx.WXClients;
import org.zj2.sdk.wx.app.WXAppBundle;
import org.zj2.sdk.wx.app.WXAppManager;
import org.zj2.sdk.wx.app.data.WXApp;

/**
 * Example host application. Arguments: APPID[:SECRET] ... JS_CODE PHONE_CODE. Waits for the
 * scheduled refresh to give each app with a secret a token, prints the tokens and the user calls'
 * answers, and exits.
 */
@SpringBootApplication
public class WXExample {

    @Bean
    WXAppBundle appBundle(ApplicationArguments arguments) {
        List<String> args = arguments.getNonOptionArgs();
        List<WXApp> apps = new ArrayList<>();
        // The last two non-option arguments are the login and phone codes, so they are left out;
        // with fewer than two arguments subList throws.
        for(String arg : args.subList(0, args.size() - 2)) {
            // Limit 2 keeps any further colons in the secret: "wxa1:s:x" gives id "wxa1" and
            // secret "s:x"; with no colon the secret is null.
            String[] pair = arg.split(":", 2);
            apps.add(new WXApp(pair[0], pair.length > 1 ? pair[1] : null, null));
        }
        return new WXAppBundle() {
            public List<WXApp> allApps() {
                return apps;
            }

            public WXApp getApp(String wxAppId) {
                return apps.stream().filter(app -> app.getWxAppId().equals(wxAppId)).findFirst().orElse(null);
            }
        };
    }

    public static void main(String[] args) throws InterruptedException {
        try(ConfigurableApplicationContext context = SpringApplication.run(WXExample.class, args)) {
            List<WXApp> apps = WXAppManager.apps();
            while(apps.stream().anyMatch(app -> app.getWxAppSecret() != null && WXAppManager.getAccessToken(app.getWxAppId()) == null)) {
                Thread.sleep(1000);
            }
            for(WXApp app : apps) {
                System.out.println(app.getWxAppId() + " token: " + WXAppManager.getAccessToken(app.getWxAppId()));
            }
            for(WXApp app : apps) {
                // The codes come from the raw args array, so they match the two codes left out of
                // the bundle only when no option argument follows them.
                System.out.println(app.getWxAppId() + " login: " + JSON.toJSONString(WXClients.userClient.jsAuth(app.getWxAppId(), args[args.length - 2])));
                System.out.println(app.getWxAppId() + " phone: " + JSON.toJSONString(WXClients.userClient.getPhone(app.getWxAppId(), args[args.length - 1])));
            }
        }
    }
}
