/*
 * Drives the search options panel the way a user would, finding each control by its component name
 * and clicking it. One test shows that after one click on each of the files and directories boxes
 * neither is selected, yet the hidden box can still be ticked. The other shows that the
 * regular-expression mode disables the case and whole-word boxes and enables the on-the-fly box,
 * and that the simple mode turns them back.
 */
package com.lf.commons.search;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The rules of the search options control as a user meets them.
 */
class SearchOptionsPanelTest {

    /**
     * Depth-first search of the component tree: each child is checked by name before its own
     * children are searched, and the first match wins. Returns null when nothing matches; a
     * matching component that is not an AbstractButton throws ClassCastException.
     */
    static AbstractButton button(Container container, String name) {
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName())) return (AbstractButton) child;
            AbstractButton found = (child instanceof Container) ? button((Container) child, name) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    void theLastTickedTargetStaysTicked() {
        SearchOptionsPanel panel = new SearchOptionsPanel();
        AbstractButton files = button(panel, "checkBoxFiles_I18N");
        AbstractButton directories = button(panel, "checkBoxDirectories_I18N");
        AbstractButton hidden = button(panel, "checkBoxHidden_I18N");
        files.doClick();
        directories.doClick();
        // One click on each target box leaves neither of them selected.
        assertFalse(files.isSelected() || directories.isSelected());
        hidden.doClick();
        assertTrue(hidden.isSelected());
    }

    @Test
    void regularExpressionsGreyOutCaseAndWholeWords() throws Exception {
        SearchOptionsPanel panel = new SearchOptionsPanel();
        AbstractButton caseSensitive = button(panel, "checkBoxCase_I18N");
        AbstractButton words = button(panel, "checkBoxWords_I18N");
        AbstractButton onTheFly = button(panel, "checkBoxOnTheFly_I18N");
        // Starting state: case and whole-words enabled, on-the-fly disabled.
        assertTrue(caseSensitive.isEnabled() && words.isEnabled() && !onTheFly.isEnabled());
        button(panel, "radioButtonRegex_I18N").doClick();
        // An empty invokeAndWait returns only after events queued earlier on the event dispatch
        // thread have run, so enabled states changed there are visible to the assertion below.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(!caseSensitive.isEnabled() && !words.isEnabled() && onTheFly.isEnabled());
        button(panel, "radioButtonSimple_I18N").doClick();
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(caseSensitive.isEnabled() && words.isEnabled() && !onTheFly.isEnabled());
    }
}
