package com.lf.commons.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.commons.config.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The search options control as a host program uses it.
 */
class SearchOptionsPanelTest {

    @Test
    void restoredOptionsShowInTheGettersAndAreStoredBack() {
        SearchOptionsPanel panel = new SearchOptionsPanel();
        Settings stored = new Settings();
        stored.setValue("Search:radioButtonRegex", true);
        stored.setValue("Search:radioButtonSimple", false);
        stored.setValue("Search:checkBoxOnTheFly", false);
        stored.setValue("Search:checkBoxHidden", false);
        panel.configureUnit("Search", stored);
        assertEquals(SearchOptionsPanel.REGEX_MODE, panel.getMode());
        assertFalse(panel.isOnTheFly());
        assertFalse(panel.isSearchHidden());
        assertTrue(panel.isSearchFiles());

        Settings written = new Settings();
        panel.storeUnit("Search", written);
        assertTrue(written.getBoolean("Search:radioButtonRegex", false));
        assertFalse(written.getBoolean("Search:checkBoxHidden", true));
        assertTrue(written.getBoolean("Search:checkBoxDirectories", false));
    }

    @Test
    void searchButtonNotifiesTheListener() {
        SearchOptionsPanel panel = new SearchOptionsPanel();
        List<Integer> modes = new ArrayList<>();
        panel.getSearchButton().setEnabled(true);
        panel.getSearchButton().addActionListener(event -> modes.add(panel.getMode()));
        panel.getSearchButton().doClick();
        assertEquals(List.of(SearchOptionsPanel.SIMPLE_MODE), modes);
    }
}
