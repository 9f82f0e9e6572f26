// Stand-in for the report designer's com.fr.design.actions.UpdateAction: an action shown as a tool bar button.
package com.fr.design.actions;

import com.fr.design.menu.ShortCut;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JToolBar;

public abstract class UpdateAction extends AbstractAction implements ShortCut {
    public void setName(String name) {
        putValue(NAME, name);
    }

    public void setMnemonic(char mnemonic) {
        putValue(MNEMONIC_KEY, Integer.valueOf(mnemonic));
    }

    public void setSmallIcon(Icon icon) {
        putValue(SMALL_ICON, icon);
    }

    public void intoJToolBar(JToolBar toolBar) {
        toolBar.add(this).setText((String) getValue(NAME));
    }
}
