/*
 * Base for mouse tools tied to a document: init(document) stores the document and then calls the
 * overridable init(), while paint, init and cleanup are empty hooks. Each mouse event records in
 * hasMouse whether the pointer is over the view. Entering sets a crosshair on the event source,
 * which must be a DocumentView, and leaving asks the document to refresh its feedback.
 */
package xApp;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class Command implements MouseListener, MouseMotionListener {

	private Document document;
	private boolean activated = false;

	public void updateFeedback() {
		document.updateFeedback();
	}

	public void setCursor(DocumentView view) {
		view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	protected boolean hasMouse = false;
	public void paint(Graphics2D g, DocumentView view) {
	}

	public Document getDocument() {
		return document;
	}

	public boolean isActivated() {
		return activated;
	}

	public void activate(boolean _activate) {
		activated = _activate;
	}

	protected void init(Document _document) {
		document = _document;
		init();
	}

	public void init() {
	}

	public void cleanup() {
	}

	public void mouseClicked(MouseEvent e) {
		hasMouse = true;
	}

	public void mouseEntered(MouseEvent e) {
		hasMouse = true;
		setCursor((DocumentView)e.getSource());
	}

	public void mouseExited(MouseEvent e) {
		hasMouse = false;
		document.updateFeedback();
	}

	public void mouseDragged(MouseEvent e) {
		hasMouse = true;
	}

	public void mouseMoved(MouseEvent e) {
		hasMouse = true;
	}

	public void mousePressed(MouseEvent e) {
		hasMouse = true;
	}

	public void mouseReleased(MouseEvent e) {
		hasMouse = true;
	}
}
