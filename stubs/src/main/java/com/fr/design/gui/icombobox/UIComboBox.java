// Stand-in for the report designer's com.fr.design.gui.icombobox.UIComboBox.
package com.fr.design.gui.icombobox;

import javax.swing.JComboBox;

public class UIComboBox extends JComboBox<Object> {
    public UIComboBox() {
    }

    public UIComboBox(Object[] items) {
        super(items);
    }
}
