// Stand-in for the report designer's com.fr.design.gui.icontainer.UIScrollPane.
package com.fr.design.gui.icontainer;

import javax.swing.JScrollPane;
import java.awt.Component;

public class UIScrollPane extends JScrollPane {
    public UIScrollPane(Component view) {
        super(view);
    }
}
