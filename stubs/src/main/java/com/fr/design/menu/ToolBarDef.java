// Stand-in for the report designer's com.fr.design.menu.ToolBarDef: the entries of a tool bar.
package com.fr.design.menu;

import com.fr.design.gui.itoolbar.UIToolbar;

import javax.swing.JToolBar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToolBarDef {
    private final List<ShortCut> shortCuts = new ArrayList<ShortCut>();

    public static UIToolbar createJToolBar() {
        UIToolbar toolBar = new UIToolbar();
        toolBar.setFloatable(false);
        return toolBar;
    }

    public void addShortCut(ShortCut[] shortCut) {
        shortCuts.addAll(Arrays.asList(shortCut));
    }

    public void updateToolBar(JToolBar toolBar) {
        toolBar.removeAll();
        for (ShortCut shortCut : shortCuts) {
            shortCut.intoJToolBar(toolBar);
        }
    }
}
