// Stand-in for the report designer's com.fr.design.menu.SeparatorDef: a separator of a tool bar.
package com.fr.design.menu;

import javax.swing.JToolBar;

public class SeparatorDef implements ShortCut {
    public static final SeparatorDef DEFAULT = new SeparatorDef();

    public void intoJToolBar(JToolBar toolBar) {
        toolBar.addSeparator();
    }
}
