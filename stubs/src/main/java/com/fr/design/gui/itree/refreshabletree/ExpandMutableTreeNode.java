// Stand-in for the report designer's com.fr.design.gui.itree.refreshabletree.ExpandMutableTreeNode.
package com.fr.design.gui.itree.refreshabletree;

import javax.swing.tree.DefaultMutableTreeNode;

public class ExpandMutableTreeNode extends DefaultMutableTreeNode {
    public ExpandMutableTreeNode(Object userObject) {
        super(userObject);
    }
}
