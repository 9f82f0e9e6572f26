// Stand-in for the report designer's com.fr.design.data.datapane.preview.PreviewTablePane: shows a table data's rows, or why it has none.
package com.fr.design.data.datapane.preview;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class PreviewTablePane {
    public static void previewTableData(TableData tableData) {
        try {
            DataModel dataModel = tableData.createDataModel(Calculator.createCalculator());
            DefaultTableModel rows = new DefaultTableModel();
            for (int c = 0; c < dataModel.getColumnCount(); c++) {
                rows.addColumn(dataModel.getColumnName(c));
            }
            for (int r = 0; r < dataModel.getRowCount(); r++) {
                Object[] row = new Object[rows.getColumnCount()];
                for (int c = 0; c < row.length; c++) {
                    row[c] = dataModel.getValueAt(r, c);
                }
                rows.addRow(row);
            }
            JOptionPane.showMessageDialog(null, new JScrollPane(new JTable(rows)), "Preview", JOptionPane.PLAIN_MESSAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, e.getMessage(), "Preview", JOptionPane.ERROR_MESSAGE);
        }
    }
}
