package com.fr.design.plugin.mdnl;

import com.fr.design.gui.icombobox.UIComboBox;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 下拉部分为一棵树的下拉框, 选中的是树中节点的 TreePath
 */
public class FRXMLATreeComboBox extends UIComboBox {
    private JTree tree;

    /**
     * @param hideRoot 不显示根节点, 只显示其下的 cube
     */
    public FRXMLATreeComboBox(final JTree tree, TreeCellRenderer renderer, boolean hideRoot) {
        this.tree = tree;
        tree.setCellRenderer(renderer);
        tree.setRootVisible(!hideRoot);
        tree.setShowsRootHandles(true);
        tree.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path != null && path.getPathCount() > 1) {
                    setSelectedItem(path);
                    hidePopup();
                }
            }
        });
        setUI(new MetalComboBoxUI() {
            protected ComboPopup createPopup() {
                return new BasicComboPopup(comboBox) {
                    private JScrollPane treePane = new JScrollPane(tree);

                    {
                        removeAll();
                        add(treePane);
                    }

                    public void show() {
                        treePane.setPreferredSize(new Dimension(comboBox.getWidth(), 200));
                        super.show();
                    }
                };
            }
        });
    }

    public JTree getTree() {
        return tree;
    }

    /**
     * 选中 cube: 可以是树中的 TreePath, 也可以是 cube 名; 树还没加载时名称作为节点加入
     */
    public void setSelectedItem(Object item) {
        if (item != null && !(item instanceof TreePath)) {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            DefaultMutableTreeNode node = findNode(item.toString());
            if (node == null) {
                node = new DefaultMutableTreeNode(item.toString());
                root.add(node);
                ((DefaultTreeModel) tree.getModel()).reload();
            }
            item = new TreePath(node.getPath());
        }
        removeAllItems();
        if (item != null) {
            addItem(item);
        }
        super.setSelectedItem(item);
    }

    private DefaultMutableTreeNode findNode(String name) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
            if (name.equals(String.valueOf(node.getUserObject()))) {
                return node;
            }
        }
        return null;
    }

    /**
     * @return 选中的 cube 名, 没有时为 null
     */
    public Object getSelectedObject() {
        TreePath path = (TreePath) getSelectedItem();
        return path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    /**
     * @return 选中 cube 在树中的行, 根节点为第 0 行; 没有选中时为 -1
     */
    public int getSelectedIndex() {
        Object cube = getSelectedObject();
        DefaultMutableTreeNode node = cube == null ? null : findNode(cube.toString());
        return node == null ? -1 : node.getParent().getIndex(node) + 1;
    }
}
