// Stand-in for the report designer's com.fr.design.data.tabledata.tabledatapane.FormatExplanationPane: shows an explanation text.
package com.fr.design.data.tabledata.tabledatapane;

import com.fr.design.dialog.BasicPane;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.awt.BorderLayout;

public class FormatExplanationPane extends BasicPane {
    private final String title;

    public FormatExplanationPane(String title, String text, float fontSize) {
        this.title = title;
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setFont(area.getFont().deriveFont(fontSize));
        setLayout(new BorderLayout());
        add(new JScrollPane(area), BorderLayout.CENTER);
    }

    protected String title4PopupWindow() {
        return title;
    }
}
