/*
 * Starts an embedded Jetty server on localhost that serves the web application from the webapp
 * directory under the context path /digester, then checks two of its servlets over HTTP. start
 * runs once before all tests and sets the shared static server and base URL. get prefixes that
 * base URL to each request path. stop shuts the server down after all tests.
 */
package com.lf.digester.webstart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The servlets deployed by the web application's web.xml in Jetty, on localhost.
 */
class WebStartServletsTest {

    static Server server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        server = new Server();
        // No port is set, so Jetty binds a free ephemeral port when the server starts.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        server.addConnector(connector);
        // The webapp path is relative to the working directory, so the tests must run from the
        // folder that holds 002_digester.
        WebAppContext webApp = new WebAppContext("002_digester/src/main/webapp", "/digester");
        // Classes are looked up on the test classpath before the webapp's own, so the servlets
        // come from the test's build.
        webApp.setParentLoaderPriority(true);
        server.setHandler(webApp);
        server.start();
        // This must follow start(), because getLocalPort only reports the bound port once the
        // connector is open.
        base = "http://localhost:" + connector.getLocalPort() + "/digester";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static HttpResponse<String> get(String path) throws Exception {
        // The default HttpClient does not follow redirects, so a redirect shows up as a 3xx status
        // and fails the 200 checks.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void customizeFillsInBasePathVersionAndProductId() throws Exception {
        HttpResponse<String> page = get("/customize");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("<a href=\"/digester/digester.jnlp\">"), page.body());
        assertTrue(page.body().contains("<title>Digester 1.0.0.1</title>"), page.body());
        assertTrue(page.body().contains("href=\"/digester/license\""), page.body());
        // Any leftover "%CMS_" text would mean a placeholder in the page was never substituted.
        assertTrue(!page.body().contains("%CMS_"), page.body());
        // an unknown locale falls back to eng_US
        assertEquals(page.body(), get("/customize?locale=xx_YY").body());
    }

    @Test
    void licenseDeliversTheLicenceText() throws Exception {
        HttpResponse<String> license = get("/license");
        assertEquals(200, license.statusCode());
        // With orElse(""), a missing Content-Type header fails the assertion instead of throwing.
        assertTrue(license.headers().firstValue("Content-Type").orElse("").startsWith("text/plain"));
        assertTrue(license.body().startsWith("Digester - Licence Agreement"), license.body());
    }
}
