/*
 * Tests how DocumentView paints its layers, how a selection paints its items, how commands follow
 * window activation and mouse events, how hit testing works, and how a view is removed. shown()
 * builds a TestDoc with one visible window that holds a View scaled by 2; most tests end by
 * discarding that document. The View, Tool and Item classes each fill a square of their own color
 * at a known view position. The painting test then checks pixels at twice those coordinates to
 * confirm that each layer drew, and in which order.
 */
package xApp;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class ViewTest {
	@Rule public Timeout timeout = Timeout.seconds(60);

	/** A view at scale 2 that draws a square at 10,10 and an icon at 60,10 over it. */
	static class View extends DocumentView {
		/**
		 * Counts the calls to updateFeedback so the mouse test can check for exactly one.
		 */
		int feedback;

		protected Transform2d calculateViewTransform() {
			Transform2d transform = new Transform2d();
			// Scaling by 2 maps view coordinate 10 to panel pixel 20, so the square at 10..15
			// covers pixels 20..30.
			transform.scale(2, 2);
			return transform;
		}

		protected void regen(Graphics2D g) {
			g.fill(new Rectangle(10, 10, 5, 5));
		}

		protected void paintDecorations(Graphics2D g) {
			BufferedImage icon = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
			fill(icon.createGraphics(), Color.blue, 0, 0, 4);
			// The view point 60,10 maps to panel point 120,20.
			drawIcon(new Point_2d(60, 10), 2, 2, icon);
		}

		public void updateFeedback() {
			feedback++;
		}
	}

	static class Tool extends Command {
		StringBuilder log = new StringBuilder();

		public void init() {
			log.append("init ");
		}

		public void cleanup() {
			log.append("cleanup ");
		}

		public void mousePressed(MouseEvent e) {
			log.append("pressed ");
		}

		public void paint(Graphics2D g, DocumentView view) {
			// Fills view 25..30, which is panel pixels 50..60.
			fill(g, Color.green, 25, 10, 5);
		}
	}

	static class Item implements Paintable {
		StringBuilder log = new StringBuilder();

		public void paint(Graphics2D g) {
			log.append("paint ");
		}

		public void paintSelected(Graphics2D g) {
			log.append("selected ");
			// Fills view 40..45, which is panel pixels 80..90.
			fill(g, Color.red, 40, 10, 5);
		}

		public void paintHilited(Graphics2D g) {
			log.append("hilited ");
		}
	}

	static void fill(Graphics2D g, Color color, int x, int y, int size) {
		g.setColor(color);
		g.fill(new Rectangle(x, y, size, size));
	}

	/**
	 * Set by shown() and used by each test to reach the window and to discard the document.
	 */
	private TestDoc doc;

	/** A document with one window that holds a View. */
	private View shown() throws Exception {
		Gui.app();
		// The window is built and shown on the event thread; the sync that follows waits until it
		// is on screen.
		View view = Gui.edt(() -> {
			doc = new TestDoc();
			View v = new View();
			DocumentWindow window = new DocumentWindow(doc);
			window.addView(v);
			window.getContentPane().add(v);
			window.setBounds(300, 300, 200, 120);
			window.setVisible(true);
			doc.window = window;
			return v;
		});
		Gui.sync();
		return view;
	}

	private static BufferedImage paint(DocumentView view) throws Exception {
		return Gui.edt(() -> {
			BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
			// Paints into an offscreen image of the view's size, on the event thread, so pixels
			// can be read back.
			view.paint(image.getGraphics());
			return image;
		});
	}

	@Test
	public void viewRegensInItsTransformThenPaintsWhatLiesOver_J12() throws Exception {
		View view = shown();
		((SimpleSelection) doc.getSelection()).add(new Item());
		Gui.run(() -> doc.selectCommand(new Tool()));
		doc.mark("square");
		BufferedImage image = paint(view);
		// The square may not be drawn right after marking, so the view is repainted every 100 ms,
		// up to 30 times, until pixel 24,24 turns black.
		for (int i = 0; i < 30 && image.getRGB(24, 24) != Color.black.getRGB(); i++) {
			Thread.sleep(100);
			image = paint(view);
		}
		assertEquals(Color.black.getRGB(), image.getRGB(24, 24));
		assertEquals(Color.white.getRGB(), image.getRGB(34, 34));
		assertEquals(Color.red.getRGB(), image.getRGB(84, 24));
		assertEquals(Color.green.getRGB(), image.getRGB(54, 24));
		assertEquals(Color.blue.getRGB(), image.getRGB(119, 19));
		// viewToPanel multiplies by 2 and panelToView divides by 2.
		assertEquals(new Point(120, 20), view.viewToPanel(new Point_2d(60, 10)));
		assertEquals(new Point_2d(30, 5), view.panelToView(new Point(60, 10)));
		doc.discard();
	}

	@Test
	public void selectionPaintsEachSelectedItemAsSelected_J13() {
		Gui.app();
		Document doc = new Document();
		Item first = new Item(), second = new Item();
		((SimpleSelection) doc.getSelection()).add(first);
		((SimpleSelection) doc.getSelection()).add(second);
		// Each selected item gets only its paintSelected call, never paint or paintHilited.
		doc.getSelection().paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), null);
		assertEquals("selected ", first.log.toString());
		assertEquals("selected ", second.log.toString());
		Application.removeDocument(doc);
	}

	@Test
	public void commandsFollowTheirWindowAndTheViewsMouse_J14() throws Exception {
		View view = shown();
		Tool first = new Tool(), second = new Tool();
		Gui.run(() -> {
			// The window is activated first, so the commands selected next are activated.
			doc.window.activate(true);
			doc.selectCommand(first);
			doc.selectCommand(second);
		});
		// Selecting a second command cleans up the first, so the first logs init and then cleanup.
		assertEquals("init cleanup ", first.log.toString());
		assertFalse(first.isActivated());
		assertTrue(second.isActivated());
		assertSame(doc, second.getDocument());

		int feedback = view.feedback;
		// Of enter, press and exit, the tool logs only the press; afterwards the cursor is a
		// crosshair and feedback has grown by exactly one.
		for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_EXITED })
			Gui.run(() -> view.dispatchEvent(new MouseEvent(view, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		assertEquals("init pressed ", second.log.toString());
		assertEquals(Cursor.CROSSHAIR_CURSOR, view.getCursor().getType());
		assertEquals(feedback + 1, view.feedback);

		// Deactivating the window also deactivates its current command.
		Gui.run(() -> doc.window.activate(false));
		assertFalse(second.isActivated());
		doc.discard();
	}

	@Test
	public void hitTestSeesWhatIsDrawnAroundThePoint_J15() throws Exception {
		View view = shown();
		// Drawing at 11,11 counts as a hit, but a square at 13,13 does not, so only drawing close
		// to the point registers.
		HitTest near = view.getHitTest(new Point(20, 20), 3);
		fill(near.getGraphics(), Color.black, 11, 11, 1);
		assertTrue(near.hit());
		HitTest far = view.getHitTest(new Point(20, 20), 3);
		fill(far.getGraphics(), Color.black, 13, 13, 2);
		assertFalse(far.hit());
		doc.discard();
	}

	@Test
	public void removedViewLeavesItsWindow() throws Exception {
		View view = shown();
		Gui.run(() -> doc.window.removeView(view));
		// Removing the view clears its window field.
		assertNull(view.window);
		doc.discard();
	}
}
