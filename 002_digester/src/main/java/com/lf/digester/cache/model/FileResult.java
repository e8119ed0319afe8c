package com.lf.digester.cache.model;

import java.io.File;

/**
 * The outcome of reading or writing one digest file: its type (format code), status (1 done,
 * 2 error, 3 skipped), a brief comment and the number of entries read or written.
 */
public class FileResult {

    private final File file;
    private final int fileType;
    private final int status;
    private final String log;
    private final int count;

    public FileResult( final File file, final int fileType, final int status, final String log, final int count ) {
        this.file = file;
        this.fileType = fileType;
        this.status = status;
        this.log = log;
        this.count = count;
    }

    public File getFile() { return file; }

    public int getFileType() { return fileType; }

    public int getStatus() { return status; }

    /**
     * Count and log have no getters, so this text is the only place they appear; status is 1 done,
     * 2 error or 3 skipped.
     */
    public String toString() {
        return file + " (type=" + fileType + ", status=" + status + ", count=" + count + ", " + log + ")";
    }
}
