// Stand-in for the report designer's com.fr.design.menu.ShortCut: an entry of a tool bar.
package com.fr.design.menu;

import javax.swing.JToolBar;

public interface ShortCut {
    void intoJToolBar(JToolBar toolBar);
}
