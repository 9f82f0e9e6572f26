// Stand-in for the report designer's com.fr.design.fun.TableDataDefineProvider: how a plug-in offers a table data type.
package com.fr.design.fun;

import com.fr.base.TableData;
import com.fr.design.data.tabledata.tabledatapane.AbstractTableDataPane;

public interface TableDataDefineProvider {
    Class<? extends TableData> classForTableData();

    Class<? extends TableData> classForInitTableData();

    Class<? extends AbstractTableDataPane> appearanceForTableData();

    String nameForTableData();

    String prefixForTableData();

    String iconPathForTableData();
}
