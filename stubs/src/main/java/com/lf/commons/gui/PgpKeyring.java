// Stand-in for the maker's GUI library: the texts of PGP key ring files.
package com.lf.commons.gui;

import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;

public class PgpKeyring {

    @I18nTexts({ @I18nText(key = "KEYRING_SUFFIX", text = "PGP Key Rings") })
    public PgpKeyring() {
    }
}
