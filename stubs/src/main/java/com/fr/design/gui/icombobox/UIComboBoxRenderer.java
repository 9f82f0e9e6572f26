// Stand-in for the report designer's com.fr.design.gui.icombobox.UIComboBoxRenderer.
package com.fr.design.gui.icombobox;

import javax.swing.DefaultListCellRenderer;

public class UIComboBoxRenderer extends DefaultListCellRenderer {
}
