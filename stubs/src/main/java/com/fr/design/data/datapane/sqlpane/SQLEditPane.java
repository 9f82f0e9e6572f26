// Stand-in for the report designer's com.fr.design.data.datapane.sqlpane.SQLEditPane: a syntax text area.
package com.fr.design.data.datapane.sqlpane;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

public class SQLEditPane extends RSyntaxTextArea {
}
