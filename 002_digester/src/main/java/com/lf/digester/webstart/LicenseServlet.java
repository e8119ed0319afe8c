/*
 * Serves a license text bundled on the classpath as plain text, copying it line by line into the
 * response writer; POST requests are answered exactly like GET requests.
 */
package com.lf.digester.webstart;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that delivers the bundled license text.
 */
public class LicenseServlet extends HttpServlet {

    /*
     * =========================================================================
     * Methods
     * =========================================================================
     */

    /**
     * Service GET-Request. The license text is delivered as plain text.
     */
    @Override
    public void doGet(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        response.setContentType("text/plain");
        final PrintWriter out = response.getWriter();
        try {
            // A missing resource yields a null URL, so openStream throws and the empty handler
            // below ends the request with nothing written.
            final InputStream in = LicenseServlet.class.getResource("/com/lf/digester/resource/license.txt").openStream();
            // ISO-8859-1 maps every byte to one character, so decoding the license never fails on
            // malformed input.
            final LineNumberReader reader = new LineNumberReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is rewritten with the writer's own line separator, whatever endings
                // the bundled file uses.
                out.println(line);
            }
            in.close();
        } catch (final Exception e) {
        }
    }

    /**
     * Service POST-Request. Handled like a GET-Request.
     */
    @Override
    public void doPost(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        doGet(request, response);
    }

}
