// Stand-in for the report designer's com.fr.design.dialog.DialogActionAdapter: what a dialog's OK does.
package com.fr.design.dialog;

public abstract class DialogActionAdapter {
    public void doOk() {
    }
}
