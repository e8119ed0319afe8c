// Stand-in for the maker's security library: the notice that the evaluation period is over; it
// is shown for the given seconds (on the console), then the program goes on.
package com.lf.commons.security;

public class TrialNotice {

    public static void show(int seconds, TrialHost host, Object owner, Object listener, String unitName) {
        System.err.println("The evaluation period is over, please register with a valid license key");
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
