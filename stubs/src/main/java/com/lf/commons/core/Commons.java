// Stand-in for the maker's commons library: texts of its controls (from their I18nTexts
// annotations), properties and help.
package com.lf.commons.core;

import com.lf.commons.i18n.I18nText;
import com.lf.commons.i18n.I18nTexts;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Constructor;
import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractButton;
import javax.swing.JLabel;

public class Commons {

    /** The text of the owner's constructor annotation under key, or null */
    public static String getText(Class owner, String key) {
        for (Constructor constructor : owner.getDeclaredConstructors()) {
            I18nTexts texts = (I18nTexts) constructor.getAnnotation(I18nTexts.class);
            if (texts == null) continue;
            for (I18nText[] list : new I18nText[][] { texts.value(), texts.texts() }) {
                for (I18nText text : list) if (text.key().equals(key)) return text.text();
            }
        }
        return null;
    }

    /**
     * Sets the texts of the buttons and labels under component whose names end in "_I18N" from
     * the owner's texts under those names; components without a text keep theirs.
     */
    public static void localize(Component component, Class owner) {
        localize(component, name -> getText(owner, name));
    }

    /** The same with the texts by name that the function gives (null for none) */
    public static void localize(Component component, java.util.function.Function<String, String> texts) {
        String name = component.getName();
        String text = (name != null && name.endsWith("_I18N")) ? texts.apply(name) : null;
        if (text != null && component instanceof AbstractButton) ((AbstractButton) component).setText(text);
        if (text != null && component instanceof JLabel) ((JLabel) component).setText(text);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) localize(child, texts);
        }
    }

    /** A property of the host program (a system property), or null */
    public static String getProperty(String name) {
        return System.getProperty(name);
    }

    /** Shows the topic of the JavaHelp set "help.hs" on the class path, if there is one */
    public static void showHelp(String helpId) {
        try {
            URL url = HelpSet.findHelpSet(Commons.class.getClassLoader(), "help.hs");
            if (url == null) return;
            HelpBroker broker = new HelpSet(Commons.class.getClassLoader(), url).createHelpBroker();
            broker.setCurrentID(helpId);
            broker.setDisplayed(true);
        } catch (Exception e) {
            System.err.println("No help for " + helpId + ": " + e.getMessage());
        }
    }
}
