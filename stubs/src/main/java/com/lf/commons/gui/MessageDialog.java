// Stand-in for the maker's GUI library: the dialog that shows a message; here only its title.
package com.lf.commons.gui;

import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;

public class MessageDialog {

    @I18nTexts({ @I18nText(key = "TITLE", text = "Message") })
    public MessageDialog() {
    }
}
