package xApp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OkPanelAction extends AbstractAction {

	private final ModalDialog dialog;

	/**
	 * Setting 0 before hiding keeps the changes made while the dialog was shown.
	 */
	public void actionPerformed(ActionEvent e) {
		dialog.returnValue = 0;
		dialog.setVisible(false);
	}

	OkPanelAction(ModalDialog dialog, String name) {
		super(name);
		this.dialog = dialog;
	}
}
