package com.lf.digester.engine.model;

/**
 * One transfer of a synchronization: a source file or URL, its target, the status (0 pending,
 * 1 transferred, 3 failed, 4 skipped), the bytes copied, the duration, a comment, and whether it is
 * a digest file. The direction the callers give (0 source to target, 1 reverse) is not kept.
 */
public class TransferEntry {

    private final Object source;
    private final Object target;
    /**
     * Status can change after creation: ResultConfirmer sets 4 for each row left unchecked, and
     * the results tab shows values outside 0 to 4 as pending or skipped.
     */
    private int status;
    private long bytes;
    private long duration;
    private String comment;
    private final boolean digestFile;

    public TransferEntry(int direction, Object source, Object target, int status, long bytes, long duration,
            String comment, boolean digestFile) {
        this.source = source;
        this.target = target;
        this.status = status;
        this.bytes = bytes;
        this.duration = duration;
        this.comment = comment;
        this.digestFile = digestFile;
    }

    /**
     * Callers show this through String.valueOf, so a null source appears as "null".
     */
    public Object getSource() { return source; }

    public Object getTarget() { return target; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public long getDuration() { return duration; }

    public void setDuration(long duration) { this.duration = duration; }

    public String getComment() { return comment; }

    public void setComment(String comment) { this.comment = comment; }

    public boolean isDigestFile() { return digestFile; }
}
