// Stand-in for the report designer's com.fr.data.impl.EmbeddedTableData: columns and rows held in the object, sent serialized.
package com.fr.data.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmbeddedTableData implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<String> columns = new ArrayList<String>();
    private final List<List<Object>> rows = new ArrayList<List<Object>>();

    public void addColumn(String name) {
        columns.add(name);
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumnName(int index) {
        return columns.get(index);
    }

    public int getRowCount() {
        return rows.size();
    }

    public List<List<Object>> getRowData() {
        return rows;
    }
}
