/*
 * Builds the URL from the base address, the path and the name/value pairs, sends it through one
 * shared HttpClient as a GET, or as a JSON POST when there is a body, and parses the reply into
 * the caller's type.
 */
package org.zj2.sdk.wx;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Objects;

/**
 * One call to the API at https://api.weixin.qq.com, or at the base address that the system
 * property wx.api.url names.
 */
public abstract class WXBaseClient {

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /**
     * params: query names and values in turn; a body is POSTed as JSON.
     */
    protected <T extends WXBaseResp> T call(Class<T> type, String path, Object body, String... params) {
        // The property is read on every call, so setting it after class loading still takes
        // effect.
        StringBuilder url = new StringBuilder(System.getProperty("wx.api.url", "https://api.weixin.qq.com")).append(path);
        // A trailing name without a value is dropped, a null value becomes empty, and only values
        // are URL-encoded: ("a","1","b",null) gives ?a=1&b=.
        for(int i = 0; i + 1 < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=')
                    .append(URLEncoder.encode(Objects.toString(params[i + 1], ""), StandardCharsets.UTF_8));
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.toString())).timeout(Duration.ofSeconds(10));
        if(body != null) {
            request.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(body)));
        }
        try {
            // The body is parsed whatever the HTTP status, so API errors show up as errcode on the
            // result, not as exceptions.
            return JSON.parseObject(HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()).body(), type);
        } catch(IOException e) {
            throw new IllegalStateException("WX API call failed: " + path, e);
        } catch(InterruptedException e) {
            // Restores the interrupt flag that catching cleared, so callers still see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("WX API call interrupted: " + path, e);
        }
    }
}
