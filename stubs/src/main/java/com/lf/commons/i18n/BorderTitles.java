// Stand-in for the maker's i18n library: sets the title of a component's titled border.
package com.lf.commons.i18n;

import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

public class BorderTitles {

    /** Sets the title of the component's titled border, or gives it one */
    public static void setTitle(JComponent component, String title) {
        if (component.getBorder() instanceof TitledBorder) ((TitledBorder) component.getBorder()).setTitle(title);
        else component.setBorder(new TitledBorder(title));
        component.repaint();
    }
}
