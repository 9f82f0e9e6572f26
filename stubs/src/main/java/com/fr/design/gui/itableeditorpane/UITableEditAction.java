// Stand-in for the report designer's com.fr.design.gui.itableeditorpane.UITableEditAction: an action of a table editor's tool bar.
package com.fr.design.gui.itableeditorpane;

import com.fr.design.actions.UpdateAction;

public abstract class UITableEditAction extends UpdateAction {
    public abstract void checkEnabled();
}
