/*
 * Something that draws itself onto a Graphics2D in normal, selected or highlighted form.
 */
package xApp;

import java.awt.Graphics2D;

public interface Paintable {

	void paint(Graphics2D graphics);

	void paintSelected(Graphics2D graphics);

	void paintHilited(Graphics2D graphics);

}
