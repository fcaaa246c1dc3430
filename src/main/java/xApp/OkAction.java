/*
 * The OK button action stores OK_OPTION before hiding the dialog, so ModalDialog keeps the
 * variable changes.
 */
package xApp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

final class OkAction extends AbstractAction {

	private final ModalDialog dialog;

	public void actionPerformed(ActionEvent e) {
		dialog.returnValue = JOptionPane.OK_OPTION;
		dialog.setVisible(false);
	}

	OkAction(ModalDialog dialog, String name) {
		super(name);
		this.dialog = dialog;
	}

}
