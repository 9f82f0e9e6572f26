/*
 * Shows the measures of a cube as a check-box tree and converts between the tree's selection and a
 * comma-separated string of dotted paths. The constructors fill the shared tree from an XMLA
 * measure list or from FineBI target tables. populate then checks, selects and reveals the leaves
 * named in a stored string, and update serializes the current selection back. Both directions go
 * through pathToString, so stored strings and leaf lookup keys share one format: the node names
 * below the hidden root, joined by dots.
 */
package com.fr.design.plugin.mdnl;

import com.fr.base.FRContext;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.design.dialog.BasicPane;
import com.fr.design.gui.icombobox.icombotree.CheckBoxTreeCellRenderer;
import com.fr.design.gui.icombobox.icombotree.CheckBoxTreeNode;
import com.fr.design.gui.icombobox.icombotree.CheckBoxTreeNodeSelectionListener;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Multidimensional numerical expression settings pop up window for measure dimension
 */
public class XMLAMeasurePane extends BasicPane {
    /**
     * Protected so the dimension subclass can fill and install its own model on the same tree.
     */
    protected JTree tree = new JTree();

    /**
     * Leaves the tree with JTree's default model; subclasses reach this constructor implicitly and
     * configure the tree themselves.
     */
    public XMLAMeasurePane() {
    }

    public XMLAMeasurePane(final XMLADatabaseConnection connection, String cubeName) {
        this.setLayout(new BorderLayout());
        String[] measures = connection.getAllMeasures(cubeName);
        CheckBoxTreeNode root = new CheckBoxTreeNode(cubeName);
        // The cut point comes from the first measure and is reused for each one. For example,
        // "Measures.Sales" gives dot 8, a group "Measures" and a child "Sales". measures[0] is
        // read unguarded, so an empty list throws.
        int dot = measures[0].indexOf(".");
        if (dot > -1) {
            // measures are qualified: group them under the prefix of the first one
            CheckBoxTreeNode node = new CheckBoxTreeNode(measures[0].substring(0, dot));
            root.add(node);
            for (int i = 0; i < measures.length; i++) {
                node.add(new CheckBoxTreeNode(measures[i].substring(dot + 1)));
            }
        } else {
            for (int i = 0; i < measures.length; i++) {
                root.add(new CheckBoxTreeNode(measures[i]));
            }
        }
        DefaultTreeModel treeModel = new DefaultTreeModel(root);
        tree.addMouseListener(new CheckBoxTreeNodeSelectionListener());
        tree.setModel(treeModel);
        tree.setCellRenderer(new CheckBoxTreeCellRenderer());
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        this.add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    protected String title4PopupWindow() {
        return Inter.getLocText("FR-Designer_Column-Axis");
    }

    public XMLAMeasurePane(FineBiCubeDatabaseConnection connection, String themeName) {
        this.setLayout(new BorderLayout());
        JSONArray table = connection.getAllTargets(themeName);
        CheckBoxTreeNode root = new CheckBoxTreeNode(themeName);
        try {
            for (int i = 0; i < table.length(); i++) {
                JSONObject t = table.getJSONObject(i);
                JSONArray fields = t.getJSONArray("fields");
                String tableName = FineBiCubeDatabaseConnection.getEscapeName(t, "table_name");
                CheckBoxTreeNode node = new CheckBoxTreeNode(tableName);
                root.add(node);
                for (int j = 0; j < fields.length(); j++) {
                    JSONObject f = fields.getJSONObject(j);
                    String name = FineBiCubeDatabaseConnection.getEscapeName(f, "field_name");
                    CheckBoxTreeNode n = new CheckBoxTreeNode(name);
                    node.add(n);
                }
                // Each table gets an extra localized record-count leaf after its fields, which
                // populate can select like any field.
                node.add(new CheckBoxTreeNode(Inter.getLocText("FR-Designer_Record-Number")));
            }
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        DefaultTreeModel treeModel = new DefaultTreeModel(root);
        tree.addMouseListener(new CheckBoxTreeNodeSelectionListener());
        tree.setModel(treeModel);
        tree.setCellRenderer(new CheckBoxTreeCellRenderer());
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        this.add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /**
     * Tree select and sync with the original data
     *
     * @param pathList comma separated leaf paths to select
     */
    public void populate(String pathList) {
        // A blank string leaves the check marks and the selection unchanged.
        if (StringUtils.isNotBlank(pathList)) {
            String[] array = pathList.split(",");
            CheckBoxTreeNode root = (CheckBoxTreeNode) tree.getModel().getRoot();
            HashMap<String, CheckBoxTreeNode> nodeMap = new HashMap<String, CheckBoxTreeNode>();
            // The lookup map is rebuilt from the current model on each call, so the constructor
            // must already have installed that model.
            getLeafNode(nodeMap, root);
            // Entries with no matching leaf leave their slot null.
            TreePath[] paths = new TreePath[array.length];
            for (int i = 0; i < array.length; i++) {
                CheckBoxTreeNode node = nodeMap.get(array[i]);
                if (node != null) {
                    node.setSelected(true);
                    DefaultTreeModel dtm = (DefaultTreeModel) tree.getModel();
                    paths[i] = new TreePath(dtm.getPathToRoot(node));
                    // Expanding the parent makes the checked leaf visible.
                    tree.expandPath(new TreePath(dtm.getPathToRoot(node.getParent())));
                }
            }
            // This selection replaces any earlier one, and update reads the selection rather than
            // the check marks.
            tree.setSelectionPaths(paths);
        }
    }

    /*
     * Record leaf node
     */
    private void getLeafNode(HashMap<String, CheckBoxTreeNode> nodeMap, CheckBoxTreeNode root) {
        // Walks the tree depth first and keys each leaf by the same string pathToString produces,
        // so populate's lookups match update's output. The root itself is never a key, and a later
        // leaf with a duplicate path replaces an earlier one.
        for (int i = 0; i < root.getChildCount(); i++) {
            final CheckBoxTreeNode treeNode = (CheckBoxTreeNode) root.getChildAt(i);
            if (treeNode.isLeaf()) {
                DefaultTreeModel dtm = (DefaultTreeModel) tree.getModel();
                TreePath tp = new TreePath(dtm.getPathToRoot(treeNode));
                nodeMap.put(pathToString(new TreePath[]{tp}), treeNode);
            } else {
                getLeafNode(nodeMap, treeNode);
            }
        }
    }

    /**
     * 获取配置的数据
     *
     * @return comma separated selected paths
     */
    public String update() {
        // JTree returns null when nothing is selected, and pathToString turns that into an empty
        // string.
        return pathToString(tree.getSelectionPaths());
    }

    protected String pathToString(TreePath[] paths) {
        String result = "";
        if (paths == null) {
            return result;
        }
        for (TreePath path : paths) {
            String text = path.toString();
            // TreePath.toString renders the path as bracketed, comma-separated node texts; the
            // root comes first and is dropped, and each part is trimmed, so "[Cube, Measures,
            // Sales]" becomes "Measures.Sales".
            if (text.length() > 0 && text.charAt(0) == '[' && text.endsWith("]")) {
                text = text.substring(1, text.length() - 1);
                String[] nodes = text.split(",");
                // Reading element 1 requires at least one node below the root in every path.
                text = nodes[1].trim();
                for (int i = 2; i < nodes.length; i++) {
                    text += "." + nodes[i].trim();
                }
                if (result.isEmpty()) {
                    result = text;
                } else {
                    result += "," + text;
                }
            }
        }
        return result;
    }
}
