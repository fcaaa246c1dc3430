/*
 * Tests the shared Swing part builders, popup-menu placement, the file-type registry and the 2-D
 * point type. Most tests build parts directly and then check sizes, layout constraints, border
 * titles, screen positions, filter contents or arithmetic results. The popup test is the only one
 * that shows a real frame; it drives clicks on the event thread through Gui helpers and disposes
 * the frame at the end. The registry test first calls Gui.app() and then expects ".tdoc" as the
 * default type and a TestDoc for ".old" files.
 */
package xApp;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class PartsTest {
	/**
	 * Each test fails after 60 seconds, so a dialog or event wait that never ends stops the run
	 * instead of hanging it.
	 */
	@Rule public Timeout timeout = Timeout.seconds(60);

	@Test
	public void layoutHelpersSizeAndFrameTheirParts_J24() {
		PartFactory.Aligner aligner = new PartFactory.Aligner();
		JPanel shortLabel = PartFactory.createEntryField(aligner, "A", 50, null, new StringVariable("x"), null);
		JPanel longLabel = PartFactory.createEntryField(aligner, "A much longer label", 50, null, new StringVariable("y"), null);
		// The width is read before allign(), which changes the labels' preferred sizes.
		int longest = longLabel.getComponent(0).getMinimumSize().width;
		// After aligning, both labels take the longest label's minimum width, so the short "A"
		// label grows to match "A much longer label".
		aligner.allign();
		assertEquals(longest, shortLabel.getComponent(0).getPreferredSize().width);
		assertEquals(longest, longLabel.getComponent(0).getPreferredSize().width);

		assertEquals("Dots", ((TitledBorder) PartFactory.createVerticalBox("Dots").getBorder()).getTitle());

		JScrollBar bar = new JScrollBar(JScrollBar.HORIZONTAL);
		// The 40x40 icon is taller than the bar, yet the button must take the bar's preferred
		// height and not the icon's.
		JButton button = PartFactory.createScrollBarButton(bar, new ImageIcon(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB)));
		assertEquals(bar.getPreferredSize().height, button.getPreferredSize().height);

		JPanel view = new JPanel();
		JPanel zoom = PartFactory.createZoomPane(view, new JScrollBar(), null, bar, new JComponent[] { button });
		// A weightx of 1 gives the view all extra horizontal space in the grid bag.
		assertEquals(1.0, ((GridBagLayout) zoom.getLayout()).getConstraints(view).weightx, 0);

		AbstractAction add = new AbstractAction("Add") {
			public void actionPerformed(ActionEvent e) {
			}
		};
		// The action list ends with a null entry, and the editor must still build; its button must
		// then stretch to the maximum width.
		JPanel editor = PartFactory.createTableEditor(new JTable(), new Vector(Arrays.asList(add, null)));
		assertEquals(Short.MAX_VALUE, Gui.find((JPanel) editor.getComponent(1), JButton.class).getMaximumSize().width);
		// A name with no image behind it must still yield a non-null result.
		assertNotNull(PartFactory.createImage("none.png"));
	}

	private static void press(JComponent c, int clicks) throws Exception {
		// A synthetic BUTTON1 press at 1,1 with the given click count is dispatched on the event
		// thread through Gui.run.
		Gui.run(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, clicks, false, MouseEvent.BUTTON1)));
	}

	@Test
	public void popupMenusOpenBelowTheirInvokerAndStayOnScreen_J25() throws Exception {
		JButton primary = new JButton("Menu"), secondary = new JButton("Other");
		JPanel panel = new JPanel();
		panel.add(primary);
		panel.add(secondary);
		JFrame frame = Gui.show(panel);
		JPopupMenu menu = PartFactory.createPopupMenu(primary), other = PartFactory.createPopupMenu(secondary, false);
		menu.add("Item");
		other.add("Item");

		press(primary, 1);
		assertTrue(menu.isVisible());
		// With room below, the menu's top edge sits exactly at the invoker's bottom edge.
		assertEquals(primary.getLocationOnScreen().y + primary.getHeight(), menu.getLocationOnScreen().y);
		Gui.run(() -> menu.setVisible(false));
		press(secondary, 1);
		// The second menu, built with false, stays hidden on a single press and opens only on a
		// double press.
		assertFalse(other.isVisible());
		press(secondary, 2);
		assertTrue(other.isVisible());
		Gui.run(() -> other.setVisible(false));

		Dimension screen = frame.getToolkit().getScreenSize();
		// Moving the frame so that its bottom meets the screen's bottom leaves no room below, so
		// the menu must open above: its top equals the button top minus the menu height.
		Gui.run(() -> frame.setLocation(100, screen.height - frame.getHeight()));
		// The sync waits until the move has settled, or the press would use the old position.
		Gui.sync();
		press(primary, 1);
		assertEquals(primary.getLocationOnScreen().y - menu.getHeight(), menu.getLocationOnScreen().y);
		Gui.run(() -> menu.setVisible(false));
		frame.dispose();
	}

	@Test
	public void registryPicksTypesBySuffixAndFlags_J26() throws Exception {
		Gui.app();
		assertEquals(".tdoc", FileTypeRegistry.getDefaultType());
		Document old = FileTypeRegistry.createDocument("a.old");
		assertTrue(old instanceof TestDoc);
		// The created document is removed so that it does not stay registered with the application
		// for later tests.
		Application.removeDocument(old);
		// Both "a.other" and "a.none" must give null instead of a document.
		assertNull(FileTypeRegistry.createDocument("a.other"));
		assertNull(FileTypeRegistry.createDocument("a.none"));

		JFileChooser chooser = new JFileChooser();
		// With the accept-all filter removed, only the registry's writable-type filters remain to
		// be counted.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		FileTypeRegistry.addFileFilters(chooser, FileTypeRegistry.WRITE);
		FileFilter[] filters = chooser.getChoosableFileFilters();
		assertEquals(1, filters.length);
		assertEquals("*.tdoc", filters[0].getDescription());
		// The filter accepts the directory "." as well as .tdoc files, but not .old files.
		assertTrue(filters[0].accept(new File(".")));
		assertTrue(filters[0].accept(new File("b.tdoc")));
		assertFalse(filters[0].accept(new File("b.old")));
	}

	@Test
	public void pointsAddSubtractMeasureAndCompare_J28() {
		Point_2d a = new Point_2d(1, 2), b = new Point_2d(4, 6);
		assertEquals(new Point_2d(5, 8), a.add(b));
		assertEquals(new Point_2d(-3, -4), a.substract(b));
		// add and substract return new points and leave a unchanged.
		assertEquals(new Point_2d(1, 2), a);
		// The difference is (3, 4), so the distance is 5.
		assertEquals(5.0, a.distance(b), 0);
		assertEquals(new Point_2d(1, 2).hashCode(), a.hashCode());
		assertNotEquals(a, b);
	}
}
