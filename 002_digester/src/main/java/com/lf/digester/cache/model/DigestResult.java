/*
 * Records the outcome of reading or writing one digest URL. The getters expose the URL, type and
 * status, while the count and log reach callers only through toString.
 */
package com.lf.digester.cache.model;

import org.apache.commons.vfs2.FileObject;

/**
 * The outcome of reading or writing one digest URL: the URL form of FileResult.
 */
public class DigestResult {

    private final FileObject url;
    private final int urlType;
    private final int status;
    private final String log;
    private final int count;

    public DigestResult( final FileObject url, final int urlType, final int status, final String log
            , final int count, final Object extra ) {
        this.url = url;
        this.urlType = urlType;
        this.status = status;
        this.log = log;
        this.count = count;
    }

    public FileObject getUrl() { return url; }

    public int getUrlType() { return urlType; }

    public int getStatus() { return status; }

    /**
     * Joins all five stored values; for example type 1, status 1, count 3 and log "ok" give "<url>
     * (type=1, status=1, count=3, ok)".
     */
    public String toString() {
        return url + " (type=" + urlType + ", status=" + status + ", count=" + count + ", " + log + ")";
    }
}
