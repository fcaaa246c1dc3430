package xApp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Marks the window and its document's command active when the platform activates it.
 */
final class ActivateWindowListener extends WindowAdapter {

	private final DocumentWindow me;

	public void windowActivated(WindowEvent e) {
		me.activate(true);
	}

	ActivateWindowListener(DocumentWindow me) {
		this.me = me;
	}

}
