// Stand-in for the maker's status library: a status text (its value, such as a progress of 10000, is
// not shown).
package com.lf.commons.status;

public class StatusInfo {

    private final String text;

    private StatusInfo(String text, int value) {
        this.text = text;
    }

    public static StatusInfo create(String text, int value) {
        return new StatusInfo(text, value);
    }

    public String getText() {
        return text;
    }
}
