package com.lf.digester.webstart;

import com.lf.commons.debug.Debug;
import com.lf.commons.deploy.DeploymentProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Web start servlet that delivers the localized web start page with the
 * server, version and product placeholders filled in.
 */
public class JnlpServlet extends HttpServlet {

    /*
     * =========================================================================
     * Methods
     * =========================================================================
     */

    /**
     * Service GET-Request. Service data is delivered in UTF-8.
     */
    @Override
    public void doGet(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        // The base path is HTML encoded and used as a literal regex replacement
        final String base = Matcher.quoteReplacement(escapeHtml(
                request.getRequestURI().replaceFirst("(/customize[\\?]?.*$)", "").replaceFirst("(/$)", "")));
        // An unknown or missing locale falls back to eng_US; a locale is kept only if its page
        // resource can be opened.
        String locale = request.getParameter("locale");
        if (locale != null) {
            try {
                // The probe stream is only opened to test existence and closed again; a null
                // resource URL throws and resets the locale.
                this.getClass().getResource("/com/lf/digester/resource/webstart_war_" + locale + ".txt").openStream().close();
            } catch (final Exception e) {
                locale = null;
            }
        }
        if (locale == null) {
            locale = "eng_US";
        }
        response.setContentType("text/html");
        response.setCharacterEncoding("UTF-8");
        final OutputStream out = response.getOutputStream();
        InputStream in = null;
        try {
            /* Creating Helper */
            final DeploymentProperties props = new DeploymentProperties(this.getClass().getResourceAsStream("/deploy.properties"));

            /* Requesting */
            in = this.getClass().getResource("/com/lf/digester/resource/webstart_war_" + locale + ".txt").openStream();
            // The page resource is read as UTF-8 and each line is written back as UTF-8 with a
            // single newline.
            final LineNumberReader reader = new LineNumberReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // The matched placeholder groups are replaced by the escaped base path, e.g.
                // request URI /app/customize?x=1 becomes /app.
                final String jnlpLine =
                        line.replaceAll("(%CMS_JNLP_SERVER%/%CMS_ID%)", base)
                                .replaceAll("(%CMS_JNLP_SERVER%/%CMS_ID_AUTO_UPDATE%)", base)
                                .replaceAll("(%CMS_DOWNLOAD%/%CMS_ID%/[\\.]cms)", base)
                                .replaceAll("(%CMS_FULL_VERSION%)", props.getFullVersion()).replaceAll("(%CMS_PRODUCT_ID%)", props.getProductId()) + "\n";
                out.write(jnlpLine.getBytes(StandardCharsets.UTF_8));
            }
        } catch (final Exception e) {
            if (Debug.isEnabled()) {
                e.printStackTrace();
            }
            // A failure before the page was sent is answered with an error status.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } finally {
            // The page and the output stream are closed even after a failure, and errors on close
            // are ignored.
            try {
                if (in != null) {
                    in.close();
                }
                out.flush();
                out.close();
            } catch (final Exception ex) {
            }
        }
    }

    /**
     * Service POST-Request. Service data is delivered in UTF-8.
     */
    @Override
    public void doPost(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        // POST is answered exactly like GET.
        doGet(request, response);
    }

    /**
     * Encodes the HTML special characters of the given text.
     */
    private static String escapeHtml(final String text) {
        // Each character maps to at most one entity, so plain text keeps its length and order.
        final StringBuilder sb = new StringBuilder(text.length());
        for (int n = 0; n < text.length(); n++) {
            final char c = text.charAt(n);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
