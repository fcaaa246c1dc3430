/*
 * Sends the frame's close request to DocumentWindow.close, which asks the document to close that
 * window.
 */
package xApp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CloseWindowListener extends WindowAdapter {

	private final DocumentWindow window;

	public void windowClosing(WindowEvent e) {
		window.close();
	}

	CloseWindowListener(DocumentWindow window) {
		this.window = window;
	}

}
