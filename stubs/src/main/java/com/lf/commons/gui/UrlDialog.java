// Stand-in for the maker's GUI library: the dialog that lets the user choose URLs; here only its title.
package com.lf.commons.gui;

import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;

public class UrlDialog {

    @I18nTexts({ @I18nText(key = "TITLE", text = "Select URLs") })
    public UrlDialog() {
    }
}
