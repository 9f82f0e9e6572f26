// Stand-in for the report designer's com.fr.design.gui.ibutton.UIButton.
package com.fr.design.gui.ibutton;

import javax.swing.JButton;

public class UIButton extends JButton {
    public UIButton(String text) {
        super(text);
    }
}
