// Stand-in for the report designer's com.fr.design.data.tabledata.tabledatapane.AbstractTableDataPane: the edit pane of a table data type.
package com.fr.design.data.tabledata.tabledatapane;

import com.fr.design.dialog.BasicPane;

public abstract class AbstractTableDataPane<T> extends BasicPane {
    public abstract void populateBean(T data);

    public abstract T updateBean();
}
