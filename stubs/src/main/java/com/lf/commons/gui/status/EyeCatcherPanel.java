// Stand-in for the maker's GUI library: the first status tab: product, version, icon, picture and
// a text (the licence and Java lines).
package com.lf.commons.gui.status;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class EyeCatcherPanel extends JPanel {

    private final JLabel product = new JLabel();
    private final JLabel image = new JLabel();
    private final JTextArea text = new JTextArea();
    private String productName = "";
    private String productVersion = "";

    public EyeCatcherPanel() {
        super(new BorderLayout(10, 10));
        setName("About");
        text.setEditable(false);
        text.setOpaque(false);
        add(product, BorderLayout.NORTH);
        add(image, BorderLayout.CENTER);
        add(text, BorderLayout.SOUTH);
    }

    public void setProductName(String productName) {
        this.productName = productName;
        product.setText(productName + " " + productVersion);
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
        product.setText(productName + " " + productVersion);
    }

    public void setIcon(ImageIcon icon) {
        product.setIcon(icon);
    }

    public void setImage(ImageIcon picture) {
        image.setIcon(picture);
    }

    public void setText(String value) {
        text.setText(value);
    }
}
