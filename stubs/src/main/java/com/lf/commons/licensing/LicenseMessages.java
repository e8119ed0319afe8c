// Stand-in for the maker's licensing library: the library's messages by id.
package com.lf.commons.licensing;

import com.lf.commons.i18n.MessageCatalog;
import com.lf.commons.i18n.MessageEntry;

public class LicenseMessages {

    @MessageCatalog(entries = {
        @MessageEntry(id = "COMMONS-0006", text = "The window has no owner, it is centered on the screen"),
        @MessageEntry(id = "COMMONS-0025", text = "This function of %product% requires a valid license key, please register first") })
    public LicenseMessages() {
    }

    /** The text of the id (%product% replaced by the product when replace is set) */
    public String getMessage(String id, String product, boolean replace) {
        String text = text(id);
        return replace ? text.replace("%product%", product) : text;
    }

    /** The text of the id, or the id itself */
    public static String text(String id) {
        try {
            for (MessageEntry entry : LicenseMessages.class.getConstructor().getAnnotation(MessageCatalog.class).entries()) {
                if (entry.id().equals(id)) return entry.text();
            }
        } catch (NoSuchMethodException e) {
            // no texts
        }
        return id;
    }
}
