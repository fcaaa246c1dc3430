package xApp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

final class CancelAction extends AbstractAction {

	private final ModalDialog dialog;

	public void actionPerformed(ActionEvent e) {
		// Any code but OK_OPTION, so hiding the dialog restores the saved variable values.
		dialog.returnValue = JOptionPane.CANCEL_OPTION;
		dialog.setVisible(false);
	}

	CancelAction(ModalDialog dialog, String name) {
		super(name);
		this.dialog = dialog;
	}

}
