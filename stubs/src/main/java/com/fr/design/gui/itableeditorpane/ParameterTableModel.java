// Stand-in for the report designer's com.fr.design.gui.itableeditorpane.ParameterTableModel:
// a table of parameter names and values, with add and remove actions.
package com.fr.design.gui.itableeditorpane;

import com.fr.base.Parameter;
import com.fr.stable.ParameterProvider;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class ParameterTableModel extends AbstractTableModel {
    private List<ParameterProvider> list = new ArrayList<ParameterProvider>();
    JTable table;

    public UITableEditAction[] createAction() {
        return createDBTableAction();
    }

    public UITableEditAction[] createDBTableAction() {
        UITableEditAction add = new UITableEditAction() {
            public void checkEnabled() {
            }

            public void actionPerformed(ActionEvent e) {
                list.add(new Parameter("p" + (list.size() + 1)));
                fireTableDataChanged();
            }
        };
        add.setName("Add");
        UITableEditAction remove = new UITableEditAction() {
            public void checkEnabled() {
            }

            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                if (row >= 0) {
                    list.remove(row);
                    fireTableDataChanged();
                }
            }
        };
        remove.setName("Remove");
        return new UITableEditAction[]{add, remove};
    }

    void setList(List<ParameterProvider> list) {
        this.list = list;
        fireTableDataChanged();
    }

    List<ParameterProvider> getList() {
        return list;
    }

    public int getRowCount() {
        return list.size();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return column == 0 ? "Parameter" : "Value";
    }

    public Object getValueAt(int row, int column) {
        return column == 0 ? list.get(row).getName() : list.get(row).getValue();
    }

    public boolean isCellEditable(int row, int column) {
        return column == 1;
    }

    public void setValueAt(Object value, int row, int column) {
        list.get(row).setValue(value);
    }
}
