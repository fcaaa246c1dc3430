/*
 * Marks its document window inactive when AWT reports deactivation, which also deactivates the
 * document's current command.
 */
package xApp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DeactivateWindowListener extends WindowAdapter {

	private final DocumentWindow window;

	public void windowDeactivated(WindowEvent e) {
		window.activate(false);
	}

	DeactivateWindowListener(DocumentWindow window) {
		this.window = window;
	}

}
