/*
 * Registers ".sketch" as a readable, writable and native file type for Doc, then starts the
 * Application. Doc keeps the placed dots as Point_2d values in a list, keeps a second list of dots
 * taken by undo, and has two variables, radius and filled, that decide how each dot is drawn. Each
 * edit, undo, variable change and mouse press goes through mark with a short label. createWindows
 * builds one window with a view and a control panel bound to the two variables, then selects
 * DotCommand so presses in the view add dots. writeToStream and readFromStream handle only the
 * dots list.
 */
import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

import xApp.Application;
import xApp.BooleanVariable;
import xApp.Command;
import xApp.Document;
import xApp.DocumentView;
import xApp.DocumentWindow;
import xApp.DoubleVariable;
import xApp.FileTypeRegistry;
import xApp.PartFactory;
import xApp.Point_2d;

/**
 * The example caller of xApp: a document of dots, placed with the mouse, saved as ".sketch".
 * Run after building: java -cp target/classes examples/Sketch.java
 */
public class Sketch {

	public static void main(String[] args) {
		// The type is registered before the Application is created, so it is already known when
		// New or Open is used.
		FileTypeRegistry.registerFileType(".sketch", Doc.class,
				FileTypeRegistry.READ | FileTypeRegistry.WRITE | FileTypeRegistry.NATIVE);
		new Application("Sketch");
	}

	@SuppressWarnings("unchecked")
	public static class Doc extends Document {
		/**
		 * Holds Point_2d values in the order they were placed; paintDots casts each element back
		 * to Point_2d.
		 */
		private ArrayList dots = new ArrayList();
		/**
		 * Dots removed by undo, newest last, so redo puts them back in reverse order of removal.
		 */
		private ArrayList undone = new ArrayList();
		private DoubleVariable radius;
		private BooleanVariable filled;

		public Doc() {
			// Copies before clearing, so the clipboard holds the dots that Cut removes.
			cutAction = action("Cut", () -> { copy(); dots.clear(); mark("cut"); });
			copyAction = action("Copy", () -> copy());
			pasteAction = action("Paste", () -> {
				// Paste does nothing unless the clipboard holds a List, and it appends, so pasting
				// twice adds the same dots twice.
				if (Application.getClipboard() instanceof List) {
					dots.addAll((List) Application.getClipboard());
					mark("paste");
				}
			});
			deleteAction = action("Delete", () -> { dots.clear(); mark("delete"); });
		}

		/** Undo takes the last dot away; Redo puts back the last one Undo took. */
		public void undoRedo(boolean undo) {
			// Undo moves the last dot from dots to undone and redo moves it back; for example dots
			// [a, b] gives dots [a] and undone [b] after undo, and [a, b] again after redo. An
			// empty source returns before mark, so nothing is marked.
			ArrayList from = undo ? dots : undone;
			if (from.isEmpty()) return;
			(undo ? undone : dots).add(from.remove(from.size() - 1));
			mark(undo ? "undo" : "redo");
		}

		private void copy() {
			// The clipboard gets a new list, so clearing dots later does not empty it.
			Application.setClipboard(new ArrayList(dots));
		}

		private static Action action(String name, Runnable run) {
			return new AbstractAction(name) {
				public void actionPerformed(ActionEvent e) {
					run.run();
				}
			};
		}

		public void initVariables() {
			// Both listeners call mark, so changing the radius or the fill is treated like any
			// other edit.
			radius = (DoubleVariable) addVariable("radius", new DoubleVariable(5, 1, 50));
			filled = (BooleanVariable) addVariable("filled", new BooleanVariable(true));
			radius.addChangeListener(e -> mark("radius"));
			filled.addChangeListener(e -> mark("filled"));
		}

		public void writeToStream(ObjectOutputStream stream) throws Exception {
			stream.writeObject(dots);
		}

		public void readFromStream(ObjectInputStream stream) throws Exception {
			// Replaces the whole list with what was read; anything other than an ArrayList makes
			// the cast throw.
			dots = (ArrayList) stream.readObject();
		}

		public void print(Graphics2D g) {
			paintDots(g);
		}

		private void paintDots(Graphics2D g) {
			// The radius is read once per paint, and each dot becomes a circle of diameter 2r
			// centred on it; r = 5 at (10, 20) gives a 10 by 10 box at (5, 15).
			double r = radius.doubleValue();
			for (Object dot : dots) {
				Point_2d p = (Point_2d) dot;
				Ellipse2D circle = new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r);
				// The dot is filled only when the variable equals Boolean.TRUE; otherwise just its
				// outline is drawn.
				if (filled.valueEquals(Boolean.TRUE))
					g.fill(circle);
				else
					g.draw(circle);
			}
		}

		public void createWindows() {
			DocumentWindow window = new DocumentWindow(this);
			// The view repaints with paintDots, the same drawing that print uses.
			DocumentView view = new DocumentView() {
				protected void regen(Graphics2D g) {
					paintDots(g);
				}
			};
			window.addView(view);

			// Both controls are created with the same aligner, and allign is called once after
			// both are added.
			PartFactory.Aligner aligner = new PartFactory.Aligner();
			JPanel controls = PartFactory.createVerticalBox("Dots");
			controls.add(PartFactory.createEntryField(aligner, "Radius ", 60, new DecimalFormat("0.0"), radius, null));
			controls.add(PartFactory.createCheckBox(aligner, "Filled", filled));
			aligner.allign();

			window.getContentPane().add(controls, BorderLayout.NORTH);
			window.getContentPane().add(view, BorderLayout.CENTER);
			window.setBounds(120, 80, 520, 420);
			// With this command selected, mouse presses in the view place dots.
			selectCommand(new DotCommand());
		}

		/** Puts a dot where the view is pressed. */
		class DotCommand extends Command {
			public void mousePressed(MouseEvent e) {
				super.mousePressed(e);
				// super.mousePressed runs first, then the press point is turned from panel pixels
				// into view coordinates, the space paintDots draws in. The cast assumes the event
				// comes from a DocumentView.
				dots.add(((DocumentView) e.getSource()).panelToView(e.getPoint()));
				mark("dot");
			}
		}
	}
}
