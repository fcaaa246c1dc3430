package xApp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Sends the window's close request to DocumentWindow.close and ignores its result.
 */
final class CloseWindowListener extends WindowAdapter {

	private final DocumentWindow me;

	public void windowClosing(WindowEvent e) {
		me.close();
	}

	CloseWindowListener(DocumentWindow me) {
		this.me = me;
	}

}
