// Stand-in for the report designer's com.fr.design.gui.itoolbar.UIToolbar.
package com.fr.design.gui.itoolbar;

import javax.swing.JToolBar;

public class UIToolbar extends JToolBar {
}
