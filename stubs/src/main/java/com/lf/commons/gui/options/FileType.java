// Stand-in for the maker's GUI library: a kind of file: its name and extensions (space separated).
package com.lf.commons.gui.options;

public class FileType {

    private final String name;
    private final String extensions;

    public FileType(String name, String extensions, int kind, String mimeType, int level, boolean readable, boolean writable) {
        this.name = name;
        this.extensions = extensions;
    }

    public String getName() { return name; }

    public String getExtensions() { return extensions; }

    public static FileType createConfigArchive(String name, int level, boolean readable, boolean writable) {
        return new FileType(name, "zip", 0, "application/zip", level, readable, writable);
    }

    public static FileType createPgpLicense(String name, int level, boolean readable, boolean writable) {
        return new FileType(name, "pgp gpg", 0, "application/pgp-encrypted", level, readable, writable);
    }

    public static FileType createBmp(String name, int level, boolean readable, boolean writable) {
        return new FileType(name, "bmp", 0, "image/bmp", level, readable, writable);
    }

    public static FileType createJpeg(String name, int level, boolean readable, boolean writable) {
        return new FileType(name, "jpg jpeg", 0, "image/jpeg", level, readable, writable);
    }

    public static FileType createWbmp(String name, int level, boolean readable, boolean writable) {
        return new FileType(name, "wbmp", 0, "image/vnd.wap.wbmp", level, readable, writable);
    }

    public static FileType createPng(String name, int level, boolean readable, boolean writable) {
        return new FileType(name, "png", 0, "image/png", level, readable, writable);
    }

    public static FileType createGif(String name, int level, boolean readable, boolean writable) {
        return new FileType(name, "gif", 0, "image/gif", level, readable, writable);
    }

    public static FileType createPgpKeyring(String name, int level, boolean readable, boolean writable) {
        return new FileType(name, "pkr skr gpg asc", 0, "application/pgp-keys", level, readable, writable);
    }
}
