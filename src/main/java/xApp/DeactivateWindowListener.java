package xApp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Marks the window and its document's command inactive when the window loses activation.
 */
final class DeactivateWindowListener extends WindowAdapter {

	private final DocumentWindow me;

	public void windowDeactivated(WindowEvent e) {
		me.activate(false);
	}

	DeactivateWindowListener(DocumentWindow me) {
		this.me = me;
	}

}
