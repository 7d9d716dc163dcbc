/*
 * Rewrites matching requests as they pass through the client's interceptor chain. Their query and
 * path are kept, and the path gets a per-service prefix. The server URL is parsed once, and only
 * its scheme, host and port are used, so any path it carries is dropped.
 */
package com.fenlanor.openui;

import com.fenlanor.openui.wxapi.OpenApiClient;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the requests for outside services whose replacements run beside the private community
 * server (the setting community.server) to that server, each under its own path: Tencent CloudBase
 * (OpenApiClient's data host and gateway host) under /cloudbase, the tracker cloud
 * (MiwitrackerService) under /tracker. Other requests go on unchanged.
 */
public class OutsideHosts implements Interceptor {
    private final HttpUrl server;

    public OutsideHosts(String serverHost) {
        // HttpUrl.get throws IllegalArgumentException for text that is not an http or https URL,
        // so a bad setting fails here.
        server = HttpUrl.get(serverHost);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().url();
        // The leading dot in each suffix test means only subdomains match, not a bare basehost,
        // while the tracker host must match exactly.
        String path = url.host().endsWith(".tcb-api.tencentcloudapi.com") || url.host().endsWith("." + OpenApiClient.basehost) ? "/cloudbase"
                : url.host().equals("openapi.miwitracker.com") ? "/tracker" : null;
        if (path == null) {
            return chain.proceed(chain.request());
        }
        // For example, a path of /v1/q becomes /cloudbase/v1/q on the server's host and port.
        HttpUrl to = url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).encodedPath(path + url.encodedPath()).build();
        return chain.proceed(chain.request().newBuilder().url(to).build());
    }
}
