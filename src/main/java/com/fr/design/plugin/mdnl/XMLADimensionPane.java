/*
 * Builds the row-axis pick list of a multidimensional query as a check-box tree, reusing the tree,
 * serialization and populate/update logic of XMLAMeasurePane. One constructor grows the tree level
 * by level from the name arrays an XMLA connection reports for a cube; the other lays out FineBI
 * tables, their fields and, for date fields, four period children. Both install the finished model
 * on the inherited tree before wrapping it in a scroll pane, so populate only works after
 * construction.
 */
package com.fr.design.plugin.mdnl;

import com.fr.base.FRContext;
import com.fr.data.impl.multidimensional.finebi.FineBiCubeDatabaseConnection;
import com.fr.data.impl.multidimensional.xmla.XMLADatabaseConnection;
import com.fr.design.gui.icombobox.icombotree.CheckBoxTreeCellRenderer;
import com.fr.design.gui.icombobox.icombotree.CheckBoxTreeNode;
import com.fr.design.gui.icombobox.icombotree.CheckBoxTreeNodeSelectionListener;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;

/**
 * Multidimensional numerical expression settings pop up window for dimension
 */
public class XMLADimensionPane extends XMLAMeasurePane {

    /**
     * dims[i] holds the full names at depth i + 1 below the hidden cube root, and dims[0] is read
     * before any check, so the connection must return at least one row. The implicit call to the
     * no-argument superclass constructor leaves the tree unconfigured until the end of this
     * constructor.
     */
    public XMLADimensionPane(final XMLADatabaseConnection connection, String cubeName) {
        this.setLayout(new BorderLayout());
        String[][] dims = connection.getAllDimensions(cubeName);

        CheckBoxTreeNode root = new CheckBoxTreeNode(cubeName);
        List<CheckBoxTreeNode> previous = new ArrayList<CheckBoxTreeNode>();
        // previousNames stays index-aligned with previous: entry j is the full name behind node j,
        // because the nodes themselves carry only the trimmed label.
        List<String> previousNames = Arrays.asList(dims[0]);
        for (int i = 0, len = dims[0].length; i < len; i++) {
            CheckBoxTreeNode node = new CheckBoxTreeNode(dims[0][i]);
            root.add(node);
            previous.add(node);
        }
        // Each later level is attached to the level before it. A name hangs under the first
        // earlier node whose full name it contains, and it is labelled with the text after its
        // last dot, so "Date.Year" shows as "Year". A name with no such parent is left out of
        // next and nextNames.
        for (int i = 1; i < dims.length; i++) {
            List<CheckBoxTreeNode> next = new ArrayList<CheckBoxTreeNode>();
            List<String> nextNames = new ArrayList<String>();
            String[] ds = dims[i];
            for (int k = 0; k < ds.length; k++) {
                for (int j = 0; j < previous.size(); j++) {
                    if (previous.get(j).getUserObject().equals(cubeName) || ds[k].contains(previousNames.get(j))) {
                        String text = ds[k].substring(ds[k].lastIndexOf(".") + 1);
                        CheckBoxTreeNode node = new CheckBoxTreeNode(text);
                        previous.get(j).add(node);
                        next.add(node);
                        nextNames.add(ds[k]);
                        // Stopping at the first match attaches each name at most once, even when
                        // it contains several earlier names.
                        break;
                    }
                }
            }
            // Only the level just built is searched next, so the children of a name that found no
            // parent cannot attach either.
            previous = next;
            previousNames = nextNames;
        }
        DefaultTreeModel treeModel = new DefaultTreeModel(root);
        super.tree.addMouseListener(new CheckBoxTreeNodeSelectionListener());
        super.tree.setModel(treeModel);
        super.tree.setCellRenderer(new CheckBoxTreeCellRenderer());
        // Hiding the root makes the first level appear as the top entries, and root handles keep
        // those entries expandable.
        super.tree.setRootVisible(false);
        super.tree.setShowsRootHandles(true);
        this.add(new JScrollPane(super.tree), BorderLayout.CENTER);
    }

    public XMLADimensionPane(FineBiCubeDatabaseConnection connection, String themeName, String cubeName) {
        this.setLayout(new BorderLayout());
        CheckBoxTreeNode root = new CheckBoxTreeNode(themeName);
        JSONArray dimensions = connection.getAllDimensions(themeName, cubeName);
        try {
            for (int i = 0; i < dimensions.length(); i++) {
                JSONObject table = dimensions.getJSONObject(i);
                JSONArray fields = table.getJSONArray("fields");
                String tableName = FineBiCubeDatabaseConnection.getEscapeName(table, "table_name");
                CheckBoxTreeNode node = new CheckBoxTreeNode(tableName);
                root.add(node);
                for (int j = 0; j < fields.length(); j++) {
                    JSONObject field = fields.getJSONObject(j);
                    String fieldName = FineBiCubeDatabaseConnection.getEscapeName(field, "field_name");
                    CheckBoxTreeNode n = new CheckBoxTreeNode(fieldName);
                    node.add(n);
                    if (field.getInt("field_type") == 3) {//如果为日期类型就加上下面的子节点
                        // A date field thus becomes a branch, so populate and update address its
                        // period nodes instead; for table Orders and field Date, the year node's
                        // key is "Orders.Date." followed by the localized year text.
                        n.add(new CheckBoxTreeNode(Inter.getLocText("FR-Designer_Year")));
                        n.add(new CheckBoxTreeNode(Inter.getLocText("FR-Designer_Quarter")));
                        n.add(new CheckBoxTreeNode(Inter.getLocText("FR-Designer_Month")));
                        n.add(new CheckBoxTreeNode(Inter.getLocText("FR-Designer_Sche-Week")));
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop; nodes added before it stay, and the partial tree
            // is still installed below.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        DefaultTreeModel treeModel = new DefaultTreeModel(root);
        super.tree.addMouseListener(new CheckBoxTreeNodeSelectionListener());
        super.tree.setModel(treeModel);
        super.tree.setCellRenderer(new CheckBoxTreeCellRenderer());
        super.tree.setRootVisible(false);
        super.tree.setShowsRootHandles(true);
        this.add(new JScrollPane(super.tree), BorderLayout.CENTER);
    }

    /**
     * Overrides the column-axis title inherited from the measure pane.
     */
    protected String title4PopupWindow() {
        return Inter.getLocText("FR-Designer_Row-Axis");
    }
}
