// Stand-in for the maker's GUI library: a frame that captures a component (the main window's
// workspace) as a picture, shows it, and saves it as a PNG file.
package com.lf.commons.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CaptureDialog extends JFrame {

    private final JLabel picture = new JLabel();
    private Component target;
    private BufferedImage image;

    public CaptureDialog() {
        super("Capture");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton capture = new JButton("Capture");
        JButton save = new JButton("Save...");
        capture.addActionListener(e -> capture());
        save.addActionListener(e -> save());
        buttons.add(capture);
        buttons.add(save);
        getContentPane().add(new JScrollPane(picture), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    public void setTarget(Component target) {
        this.target = target;
    }

    /** Paints the target into a picture and shows it */
    public void capture() {
        if (target == null || target.getWidth() <= 0 || target.getHeight() <= 0) return;
        image = new BufferedImage(target.getWidth(), target.getHeight(), BufferedImage.TYPE_INT_RGB);
        target.paint(image.getGraphics());
        picture.setIcon(new ImageIcon(image));
    }

    private void save() {
        JFileChooser chooser = new JFileChooser();
        if (image == null || chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
        try {
            File file = chooser.getSelectedFile();
            ImageIO.write(image, "png", file.getName().contains(".") ? file : new File(file.getPath() + ".png"));
        } catch (Exception e) {
            javax.swing.JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    /** Lets go of the captured picture */
    public void stop() {
        image = null;
        picture.setIcon(null);
    }

    public void setCloseKey(int keyCode) {
        WindowUtils.bindCloseKey(this, keyCode);
    }
}
