// Stand-in for the report designer's com.fr.design.gui.icombobox.icombotree.CheckBoxTreeCellRenderer: draws a node as a check box.
package com.fr.design.gui.icombobox.icombotree;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import java.awt.Component;

public class CheckBoxTreeCellRenderer extends JCheckBox implements TreeCellRenderer {
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        setText(String.valueOf(value));
        setSelected(value instanceof CheckBoxTreeNode && ((CheckBoxTreeNode) value).isSelected());
        setOpaque(false);
        return this;
    }
}
