/*
 * Builds a SearchOptionsPanel in a frame on the Swing event thread and prints the panel's current
 * options each time its Search button is pressed.
 */
package com.lf.commons.search;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Example: shows a <code>SearchOptionsPanel</code> in a frame and prints the chosen search
 * options when Search is pressed.
 */
public class SearchOptionsExample {

	public static void main(String[] args) {
		// Swing components are created and shown on the event dispatch thread, so this body runs
		// there after main returns.
		SwingUtilities.invokeLater(() -> {
			SearchOptionsPanel panel = new SearchOptionsPanel();
			panel.getSearchButton().setEnabled(true);
			// The listener reads the panel's getters when the button fires, so it prints the
			// options as set at that moment.
			panel.getSearchButton().addActionListener(event -> System.out.println(
				"mode=" + (panel.getMode() == SearchOptionsPanel.SIMPLE_MODE ? "simple" : "regex")
				+ " caseSensitive=" + panel.isCaseSensitive() + " wholeWords=" + panel.isWholeWords()
				+ " onTheFly=" + panel.isOnTheFly() + " files=" + panel.isSearchFiles()
				+ " directories=" + panel.isSearchDirectories() + " hidden=" + panel.isSearchHidden()));
			JFrame frame = new JFrame("Search options");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.getContentPane().add(panel, BorderLayout.CENTER);
			// pack sizes the frame to the panel's preferred size before it is shown.
			frame.pack();
			frame.setVisible(true);
		});
	}
}
