/*
 * Displays a document in a panel using two off-screen images. A daemon thread polls every 200 ms
 * and, when a regeneration was requested, draws the document elements into a fresh image under the
 * view transform and publishes it as buffer1. paint copies buffer1 into buffer2, overlays the
 * selection, the active command and decorations, then copies buffer2 to the screen. Mouse events
 * set the mouse-focus flag and go to the document's active command, and a resize rebuilds buffer2
 * and requests a regeneration.
 */
package xApp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

public class DocumentView extends JPanel {
	/**
	 * Transform from document to panel coordinates, with iVTM as its inverse; both are replaced
	 * from the regen thread and from resize, hence volatile.
	 */
	private volatile Transform2d VTM;
	private volatile Transform2d iVTM;
	/**
	 * The last completed regeneration, swapped in whole by the regen thread; it is null until the
	 * first regen, and until then paint draws nothing.
	 */
	private volatile Image buffer1;
	private Image buffer2;
	/**
	 * buffer2Graphics draws on buffer2 in view coordinates with quality hints;
	 * buffer2ScreenGraphics draws on it in panel coordinates with speed hints.
	 */
	private Graphics2D buffer2Graphics;
	private Graphics2D buffer2ScreenGraphics;

	protected DocumentWindow window;
	protected Document document;

	public void resized() {
	}

	/**
	 * The thread running the regen loop; the loop keeps running only while this field still refers
	 * to it.
	 */
	private volatile Thread backgroundThread = null;

	/**
	 * Set by causeRegen and cleared by the regen thread before it draws, so a request that arrives
	 * mid-draw causes one more pass.
	 */
	private volatile boolean needRegen = false;

	private boolean hasMouse = false;

	public boolean hasMouseFocus() {
		return hasMouse;
	}

	public void updateViewTransform() {
		VTM = calculateViewTransform();
		iVTM = VTM.getInverse();
	}

	protected Transform2d calculateViewTransform() {
		return new Transform2d(); // identity
	}

	public Transform2d getViewTransform() {
		return VTM;
	}

	public Transform2d getInverseViewTransform() {
		return iVTM;
	}

	public void causeRegen() {
		needRegen = true;
	}

	// for drawing decorations onto the view outside of the document
	// elements coordinate system.
	public void updateFeedback() {
		repaint();
	}

	public Graphics2D getPanelGraphics() {
		return buffer2ScreenGraphics;
	}

	/**
	 * Each paint starts from a copy of buffer1, so anything drawn onto buffer2 earlier, including
	 * through getPanelGraphics, is overwritten. The transform is reset before each overlay because
	 * the previous painter may have changed it.
	 */
	public void paint(Graphics g) {
		if (buffer1 == null) return;

		/* paint elements */
		Graphics buffer2Copy = buffer2.getGraphics();
		buffer2Copy.drawImage(buffer1, 0, 0, null);
		buffer2Copy.dispose();
		Selection selection = document.getSelection();
		if (selection != null) {
			resetTransforms();
			selection.paint(buffer2Graphics, this);
		}
		Command command = document.getCommand();
		if (command != null) {
			resetTransforms();
			command.paint(buffer2Graphics, this);
		}

		/* paint anything specific to the GUI */
		resetTransforms();
		paintDecorations(buffer2Graphics);
		g.drawImage(buffer2, 0, 0, null);
	}

	public void setWindow(DocumentWindow window) {
		this.window = window;
		if (window != null) document = window.getDocument();
	}

	public DocumentView() {
		// Passing false turns off Swing's double buffering, since the panel paints from its own
		// off-screen image.
		super(false);
		AuxListener listener = new AuxListener();
		addMouseListener(listener);
		addMouseMotionListener(listener);
		addComponentListener(listener);
		startRegenerator();
	}

	private void startRegenerator() {
		backgroundThread = new Thread(new Regenerator());
		backgroundThread.setDaemon(true);
		backgroundThread.start();
	}

	// the regen thread ends when the view is disposed, and starts again if it is shown again
	public void removeNotify() {
		// Clearing the field makes the running regen loop exit after its current sleep, and
		// addNotify starts a new thread when the panel is shown again. The constructor already
		// started one, so the first addNotify finds the field set and starts no second thread.
		super.removeNotify();
		backgroundThread = null;
	}

	public void addNotify() {
		super.addNotify();
		if (backgroundThread == null) startRegenerator();
	}

	private void clearBuffer(Image buffer) {
		Graphics g = buffer.getGraphics();
		g.setColor(Color.white);
		// A fixed 10000 by 10000 fill covers any buffer up to that size without reading its
		// dimensions.
		g.fillRect(0, 0, 10000, 10000);
		g.dispose();
	}

	public static void resetPen(Graphics2D g2D) {
		g2D.setStroke(new BasicStroke());
		g2D.setColor(Color.black);
	}

	public static void setQualityHints(Graphics2D g2D) {
		resetPen(g2D);
		g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2D.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		g2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}

	public static void setSpeedHints(Graphics2D g2D) {
		resetPen(g2D);
		g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		g2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_SPEED);
		g2D.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_SPEED);
		g2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
	}

	private void resetTransforms() {
		buffer2Graphics.setTransform(VTM);
	}

	/**
	 * Runs on every component resize: buffer2 is recreated at the new bounds, both graphics are
	 * rebuilt, the view transform is recomputed, the resized hook runs, and a regen is requested
	 * so buffer1 catches up.
	 */
	private void resize() {
		Rectangle r = getBounds();
		buffer2 = createImage(r.width, r.height);
		clearBuffer(buffer2);
		buffer2Graphics = (Graphics2D) buffer2.getGraphics();
		setQualityHints(buffer2Graphics);
		updateViewTransform();
		resetTransforms();
		buffer2ScreenGraphics = (Graphics2D) (buffer2.getGraphics());
		setSpeedHints(buffer2ScreenGraphics);
		resized();
		causeRegen();
	}

	public HitTest getHitTest(Point p, int r) {
		return new HitTest(p, r, VTM);
	}

	protected void paintDecorations(Graphics2D g) {
	}

	protected void regen(Graphics2D g) {
	}

	/**
	 * Maps a panel pixel to view coordinates through the inverse transform.
	 */
	public Point_2d panelToView(Point p) {
		return iVTM.transform(new Point_2d(p.x, p.y));
	}

	public Point viewToPanel(Point_2d p) {
		Point_2d sp = VTM.transform(p);
		// Rounds by adding .5 and truncating toward zero, so 3.4 gives 3, 3.6 gives 4 and -0.7
		// gives 0.
		int x = (int) (sp.x + .5);
		int y = (int) (sp.y + .5);
		return new Point(x, y);
	}

	/*
	 * Draws the icon so that its reference spot lands on point. The offset
	 * is the position of that spot measured from the icon's top left hand
	 * corner, in panel coordinates.
	 */
	public void drawIcon(Point_2d point, int offsetx, int offsety, Image icon) {
		// With an offset of (8, 8), a point that maps to panel (100, 50) draws the icon's top left
		// at (92, 42).
		Point lp = viewToPanel(point);
		Graphics2D panelgraphics = getPanelGraphics();
		panelgraphics.drawImage(icon, Transform2d.getTranslateInstance(lp
				.getX()
				- offsetx, lp.getY() - offsety), null);
	}

	class AuxListener implements ComponentListener, MouseMotionListener,
			MouseListener {
		/**
		 * Every mouse event except exit marks the view as holding the mouse before passing the
		 * event to the active command, if there is one.
		 */
		public void mouseClicked(MouseEvent e) {
			hasMouse = true;
			Command command = document.getCommand();
			if (command != null) command.mouseClicked(e);
		}

		public void mouseEntered(MouseEvent e) {
			hasMouse = true;
			Command command = document.getCommand();
			if (command != null) command.mouseEntered(e);
		}

		public void mouseExited(MouseEvent e) {
			hasMouse = false;
			Command command = document.getCommand();
			if (command != null) command.mouseExited(e);
		}

		public void mouseDragged(MouseEvent e) {
			hasMouse = true;
			Command command = document.getCommand();
			if (command != null) command.mouseDragged(e);
		}

		public void mouseMoved(MouseEvent e) {
			hasMouse = true;
			Command command = document.getCommand();
			if (command != null) command.mouseMoved(e);
		}

		public void mousePressed(MouseEvent e) {
			hasMouse = true;
			Command command = document.getCommand();
			if (command != null) command.mousePressed(e);
		}

		public void mouseReleased(MouseEvent e) {
			hasMouse = true;
			Command command = document.getCommand();
			if (command != null) command.mouseReleased(e);
		}

		public void componentHidden(ComponentEvent e) {
			System.out.println("hidden");
		}

		public void componentShown(ComponentEvent e) {
			System.out.println("shown");
		}

		public void componentResized(ComponentEvent e) {
			resize();
		}

		public void componentMoved(ComponentEvent e) {
			System.out.println("moved");
		}
	}

	class Regenerator implements Runnable {
		public void run() {
			// polls for pending regen requests and redraws the back buffer
			while (backgroundThread == Thread.currentThread()) {
				try {
					Thread.sleep(200);
				}
				catch (Exception e) {
				}
				// createImage returns null for a component that is not displayable, so pending
				// requests stay set until the view can be drawn.
				if (needRegen && isDisplayable()) {
					needRegen = false;
					Rectangle r = getBounds();
					Image regenBuffer = createImage(r.width, r.height);
					clearBuffer(regenBuffer);
					Graphics2D regenGraphics = (Graphics2D) (regenBuffer
							.getGraphics());
					setQualityHints(regenGraphics);
					clearBuffer(regenBuffer);
					// The transform is recomputed for the current bounds, and the new image
					// replaces buffer1 only after regen finishes, so paint never sees a half-drawn
					// image.
					updateViewTransform();
					regenGraphics.setTransform(VTM);
					regen(regenGraphics);
					buffer1 = regenBuffer;
					repaint();
				}
			}
		}
	}
}
