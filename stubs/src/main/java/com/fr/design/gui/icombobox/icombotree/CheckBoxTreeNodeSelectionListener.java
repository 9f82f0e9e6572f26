// Stand-in for the report designer's com.fr.design.gui.icombobox.icombotree.CheckBoxTreeNodeSelectionListener:
// a click checks or unchecks a node with all below it, and the tree's selection becomes the checked leaves.
package com.fr.design.gui.icombobox.icombotree;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class CheckBoxTreeNodeSelectionListener extends MouseAdapter {
    public void mouseClicked(MouseEvent e) {
        JTree tree = (JTree) e.getSource();
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null || !(path.getLastPathComponent() instanceof CheckBoxTreeNode)) {
            return;
        }
        CheckBoxTreeNode node = (CheckBoxTreeNode) path.getLastPathComponent();
        boolean selected = !node.isSelected();
        List<TreePath> leaves = new ArrayList<TreePath>();
        Enumeration<TreeNode> below = node.depthFirstEnumeration();
        while (below.hasMoreElements()) {
            ((CheckBoxTreeNode) below.nextElement()).setSelected(selected);
        }
        CheckBoxTreeNode root = (CheckBoxTreeNode) node.getRoot();
        Enumeration<TreeNode> all = root.depthFirstEnumeration();
        while (all.hasMoreElements()) {
            CheckBoxTreeNode n = (CheckBoxTreeNode) all.nextElement();
            if (n.isLeaf() && n.isSelected()) {
                leaves.add(new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(n)));
            } else if (!n.isLeaf()) {
                boolean allChecked = true;
                for (int i = 0; i < n.getChildCount(); i++) {
                    allChecked &= ((CheckBoxTreeNode) n.getChildAt(i)).isSelected();
                }
                n.setSelected(allChecked);
            }
        }
        tree.setSelectionPaths(leaves.toArray(new TreePath[leaves.size()]));
        tree.repaint();
    }
}
