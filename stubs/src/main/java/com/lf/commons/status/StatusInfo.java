// Stand-in for the maker's status library: a status text with a value (such as a progress of 10000).
package com.lf.commons.status;

public class StatusInfo {

    private final String text;
    private final int value;

    private StatusInfo(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public static StatusInfo create(String text, int value) {
        return new StatusInfo(text, value);
    }

    public String getText() {
        return text;
    }
}
