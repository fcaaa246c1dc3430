package xApp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

final class OkPanelAction extends AbstractAction {

	private final ModalDialog dialog;

	/**
	 * Setting OK_OPTION before hiding keeps the changes made while the dialog was shown.
	 */
	public void actionPerformed(ActionEvent e) {
		dialog.returnValue = JOptionPane.OK_OPTION;
		dialog.setVisible(false);
	}

	OkPanelAction(ModalDialog dialog, String name) {
		super(name);
		this.dialog = dialog;
	}
}
