// Stand-in for the report designer's com.fr.general.data.DataModel: rows and columns of a table data.
package com.fr.general.data;

public interface DataModel {
    int getColumnCount() throws TableDataException;

    String getColumnName(int columnIndex) throws TableDataException;

    int getRowCount() throws TableDataException;

    Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

    void release() throws Exception;
}
