package xApp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction extends AbstractAction {

	private final ModalDialog dialog;

	public void actionPerformed(ActionEvent e) {
		// A nonzero code, so hiding the dialog restores the saved variable values.
		dialog.returnValue = 2;
		dialog.setVisible(false);
	}

	CancelAction(ModalDialog dialog, String name) {
		super(name);
		this.dialog = dialog;
	}

}
