/*
 * Marks its document window active whenever AWT reports activation, which also activates the
 * document's current command.
 */
package xApp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ActivateWindowListener extends WindowAdapter {

	private final DocumentWindow window;

	public void windowActivated(WindowEvent e) {
		window.activate(true);
	}

	ActivateWindowListener(DocumentWindow window) {
		this.window = window;
	}

}
