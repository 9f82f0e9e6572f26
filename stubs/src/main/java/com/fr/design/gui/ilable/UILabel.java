// Stand-in for the report designer's com.fr.design.gui.ilable.UILabel.
package com.fr.design.gui.ilable;

import javax.swing.JLabel;

public class UILabel extends JLabel {
    public UILabel(String text) {
        super(text);
    }

    public UILabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }
}
