package xApp;

import java.awt.Graphics2D;

/**
 * What a DocumentView paints over the document, in the view transform.
 */
public interface Selection {

	void paint(Graphics2D graphics, DocumentView view);

}
