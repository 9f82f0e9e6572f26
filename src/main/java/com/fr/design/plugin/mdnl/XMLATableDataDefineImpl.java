/*
 * Registers the XMLA table data type with the designer. It reports MultiDimensionTableData as the
 * handled class, SSASQueryXMLATableData as the init class and XMLATableDataPane as its editing
 * pane, along with a localized display name, the "XMLA" prefix and the resource path of a cube
 * icon.
 */
package com.fr.design.plugin.mdnl;

import com.fr.base.TableData;
import com.fr.data.impl.multidimensional.MultiDimensionTableData;
import com.fr.data.impl.multidimensional.xmla.SSASQueryXMLATableData;
import com.fr.design.data.tabledata.tabledatapane.AbstractTableDataPane;
import com.fr.design.fun.TableDataDefineProvider;
import com.fr.general.Inter;

public class XMLATableDataDefineImpl implements TableDataDefineProvider {
    @Override
    public Class<? extends TableData> classForTableData() {
        return MultiDimensionTableData.class;
    }

    @Override
    public Class<? extends TableData> classForInitTableData() {
        return SSASQueryXMLATableData.class;
    }

    @Override
    public Class<? extends AbstractTableDataPane> appearanceForTableData() {
        return XMLATableDataPane.class;
    }

    @Override
    public String nameForTableData() {
        return Inter.getLocText("FR-Designer_XMLA");
    }

    @Override
    public String prefixForTableData() {
        return "XMLA";
    }

    @Override
    public String iconPathForTableData() {
        return "/com/fr/design/images/data/cube.png";
    }
}
