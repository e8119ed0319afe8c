/*
 * Declares, through the I18nMessages annotation on its constructor, the localized texts that say
 * why a URL was not taken as a digest URL. These are the URL counterparts of the file texts, with
 * COMMENT_URL_ keys.
 */
package com.lf.digester.cache.check;

import com.lf.commons.i18n.I18nMessage;
import com.lf.commons.i18n.I18nMessages;

/**
 * Texts that tell why a URL was not read as a digest URL.
 */
public class UrlMessages {

    /**
     * Keys come in pairs: the bare key is the short label and the _MSG key is the full sentence,
     * whose %url% placeholder receives the URL when the text is filled in.
     */
    @I18nMessages( messages = { @I18nMessage(key = "COMMENT_URL_NO_DIGEST", text = "Not a digest URL")
            , @I18nMessage(key = "COMMENT_URL_NO_DIGEST_MSG", text = "URL %url% is not a digest URL")
            , @I18nMessage(key = "COMMENT_URL_NO_FILE", text = "Not a file URL")
            , @I18nMessage(key = "COMMENT_URL_NO_FILE_MSG", text = "%url% is not a file URL")
            , @I18nMessage(key = "COMMENT_URL_NOT_EXIST", text = "URL does not exist")
            , @I18nMessage(key = "COMMENT_URL_NOT_EXIST_MSG", text = "URL %url% does not exist")
            , @I18nMessage(key = "COMMENT_URL_CANNOT_READ", text = "URL cannot be read")
            , @I18nMessage(key = "COMMENT_URL_CANNOT_READ_MSG", text = "URL %url% cannot be read")
            , @I18nMessage(key = "COMMENT_URL_IGNORED_TYPE", text = "Ignored digest URL type")
            , @I18nMessage(key = "COMMENT_URL_IGNORED_TYPE_MSG", text = "Digest URL %url% ignored (type not selected)")
    } )
    public UrlMessages() {}
}
