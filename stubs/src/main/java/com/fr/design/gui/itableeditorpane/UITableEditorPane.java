// Stand-in for the report designer's com.fr.design.gui.itableeditorpane.UITableEditorPane: a table over its model with the model's actions on a tool bar.
package com.fr.design.gui.itableeditorpane;

import com.fr.stable.ParameterProvider;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UITableEditorPane<T> extends JPanel {
    private final ParameterTableModel model;
    private final JTable table;

    public UITableEditorPane(ParameterTableModel model) {
        this.model = model;
        this.table = new JTable(model);
        model.table = table;
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        for (UITableEditAction action : model.createAction()) {
            action.intoJToolBar(toolBar);
        }
        setLayout(new BorderLayout());
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void populate(T[] values) {
        model.setList(new ArrayList<ParameterProvider>((List) Arrays.asList(values)));
    }

    public List<T> update() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        return new ArrayList<T>((List) model.getList());
    }
}
