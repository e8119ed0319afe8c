// Stand-in for the licence server that hands out evaluation keys: it always refuses.
package com.lf.commons.security;

public class TrialHost {

    /** Asks for an evaluation key; the answer is always a refusal */
    public String request(String installId, String productCode, String edition, String name, String email) {
        throw new IllegalStateException("The evaluation server refused the request: no evaluation key can be issued");
    }
}
