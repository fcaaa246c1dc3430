/*
 * A Vector of Paintables that is itself a Selection: painting it makes each element draw its
 * selected look.
 */
package xApp;

import java.awt.Graphics2D;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The selected Paintables, each painted with paintSelected.
 */
public class SimpleSelection extends Vector implements Selection {

	public void paint(Graphics2D graphics, DocumentView view) {
		// Walks the elements in order; any element that is not a Paintable makes the cast throw.
		for (Enumeration e = elements(); e.hasMoreElements();)
			((Paintable) e.nextElement()).paintSelected(graphics);
	}
}
