// Stand-in for the report designer's com.fr.design.dialog.BasicPane: a pane shown in a modal dialog with OK and Cancel.
package com.fr.design.dialog;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class BasicPane extends JPanel {
    protected abstract String title4PopupWindow();

    public JDialog showMediumWindow(Window window, final DialogActionAdapter adapter) {
        final JDialog dialog = new JDialog(window, title4PopupWindow(), Dialog.ModalityType.APPLICATION_MODAL);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                adapter.doOk();
                dialog.dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(this, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(Math.max(500, getPreferredSize().width + 40), Math.max(400, getPreferredSize().height + 80));
        dialog.setLocationRelativeTo(window);
        return dialog;
    }
}
