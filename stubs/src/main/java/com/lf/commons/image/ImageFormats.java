// Stand-in for the maker's image library: the texts of image file formats.
package com.lf.commons.image;

import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;

public class ImageFormats {

    @I18nTexts({ @I18nText(key = "IMAGE_BMP", text = "Windows Bitmap Images"),
        @I18nText(key = "IMAGE_JPEG", text = "JPEG Images"),
        @I18nText(key = "IMAGE_WBMP", text = "Wireless Bitmap Images"),
        @I18nText(key = "IMAGE_PNG", text = "PNG Images"),
        @I18nText(key = "IMAGE_GIF", text = "GIF Images") })
    public ImageFormats() {
    }
}
