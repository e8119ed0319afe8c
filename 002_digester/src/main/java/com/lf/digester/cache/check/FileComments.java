/*
 * Declares, through the I18nMessages annotation on its constructor, the localized texts that say
 * why a local file was not taken as a digest file. Each reason has a short label and a longer
 * message.
 */
package com.lf.digester.cache.check;

import com.lf.commons.i18n.I18nMessage;
import com.lf.commons.i18n.I18nMessages;

/**
 * Texts that tell why a local file was not read as a digest file.
 */
public class FileComments {

    /**
     * Keys come in pairs: the bare key is the short label and the _MSG key is the full sentence,
     * whose %file% placeholder receives the file name when the text is filled in.
     */
    @I18nMessages( messages = { @I18nMessage(key = "COMMENT_NO_DIGEST", text = "Not a digest file")
            , @I18nMessage(key = "COMMENT_NO_DIGEST_MSG", text = "File %file% is not a digest file")
            , @I18nMessage(key = "COMMENT_NO_FILE", text = "Not a file")
            , @I18nMessage(key = "COMMENT_NO_FILE_MSG", text = "%file% is not a file")
            , @I18nMessage(key = "COMMENT_NOT_EXIST", text = "File does not exist")
            , @I18nMessage(key = "COMMENT_NOT_EXIST_MSG", text = "File %file% does not exist")
            , @I18nMessage(key = "COMMENT_CANNOT_READ", text = "File cannot be read")
            , @I18nMessage(key = "COMMENT_CANNOT_READ_MSG", text = "File %file% cannot be read")
            , @I18nMessage(key = "COMMENT_IGNORED_TYPE", text = "Ignored digest file type")
            , @I18nMessage(key = "COMMENT_IGNORED_TYPE_MSG", text = "Digest file %file% ignored (type not selected)")
    } )
    public FileComments() {}
}
