// Stand-in for the maker's GUI library: the texts of PGP-encrypted files.
package com.lf.commons.gui;

import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;

public class PgpEncryption {

    @I18nTexts({ @I18nText(key = "ENCRYPTED_SUFFIX", text = "PGP Encrypted Files") })
    public PgpEncryption() {
    }
}
