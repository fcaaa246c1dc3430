/*
 * Runs code on the Swing event thread and waits for it, creates the one shared Application, and
 * answers modal dialogs from a background thread. The file types are registered once, when the
 * class loads, before any Application exists. Tests call answer before the action that opens
 * dialogs and then call await; answer records each dialog's text before acting on it. The find
 * methods search component trees depth first, for a button label or a type.
 */
package xApp;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/** Test helper: the shared Application, the EDT, and a stand-in for the person who answers dialogs. */
class Gui {
	static {
		// Registration order: .other is read-only for plain Document, .tdoc is native to TestDoc,
		// and .old is read-only; Open lists the filters in this order.
		FileTypeRegistry.registerFileType(".other", Document.class, FileTypeRegistry.READ);
		FileTypeRegistry.registerFileType(".tdoc", TestDoc.class,
				FileTypeRegistry.READ | FileTypeRegistry.WRITE | FileTypeRegistry.NATIVE);
		FileTypeRegistry.registerFileType(".old", TestDoc.class, FileTypeRegistry.READ);
	}

	/**
	 * Synchronized so that concurrent callers create only one Application; the result relies on
	 * the constructor setting Application.application.
	 */
	static synchronized Application app() {
		if (Application.application == null)
			new Application("Sketch");
		return Application.application;
	}

	static <T> T edt(Callable<T> call) throws Exception {
		// Slot 0 holds the result and slot 1 a thrown exception, which is rethrown on the calling
		// thread after invokeAndWait returns.
		Object[] result = new Object[2];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				result[1] = e;
			}
		});
		if (result[1] != null)
			throw (Exception) result[1];
		return (T) result[0];
	}

	static void run(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Lets the event queue and the view's regen thread catch up. */
	static void sync() throws Exception {
		// Three rounds of a 100 ms pause, each followed by an empty task on the event thread,
		// about 300 ms in all.
		for (int i = 0; i < 3; i++) {
			Thread.sleep(100);
			run(() -> {});
		}
	}

	static JFrame show(JComponent c) throws Exception {
		JFrame frame = edt(() -> {
			JFrame f = new JFrame("test");
			f.getContentPane().add(c);
			f.pack();
			f.setVisible(true);
			return f;
		});
		sync();
		return frame;
	}

	/**
	 * Answers the dialogs that appear from now on, one step each, in order: a String clicks the
	 * button with that label, a File is chosen in a file chooser and approved, a Runnable runs on
	 * the event thread while the dialog is shown. Gives the text each dialog showed.
	 */
	static CompletableFuture<List<String>> answer(Object... steps) {
		CompletableFuture<List<String>> done = new CompletableFuture<>();
		// Dialogs already showing are ignored, so an older dialog never takes a step meant for a
		// new one.
		Set<Window> ignore = new HashSet<>(showingDialogs());
		Thread thread = new Thread(() -> {
			List<String> texts = new ArrayList<>();
			try {
				Dialog current = null;
				for (Object step : steps) {
					// Each step waits at most 10 seconds for its dialog.
					long end = System.currentTimeMillis() + 10000;
					Component target = null;
					while (target == null) {
						if (done.isDone())
							return;
						if (System.currentTimeMillis() > end)
							throw new AssertionError("no dialog for " + step + " after " + texts);
						Thread.sleep(50);
						List<Window> dialogs = current != null ? Arrays.asList(current) : showingDialogs();
						// Searches from the last window in the list backwards.
						for (int i = dialogs.size() - 1; i >= 0 && target == null; i--) {
							Window w = dialogs.get(i);
							if (ignore.contains(w) || !w.isShowing())
								continue;
							// A String looks for a button with that label, a File looks for a file
							// chooser, and any other step takes the dialog itself.
							target = step instanceof String ? find(w, (String) step)
									: step instanceof File ? find(w, JFileChooser.class) : w;
							if (target != null)
								current = (Dialog) w;
						}
					}
					// The text is read before answering, while the dialog still shows.
					texts.add(text(current));
					// A Runnable runs while the dialog stays open, and the dialog is not ignored
					// afterwards, so the next step can answer it.
					if (step instanceof Runnable) {
						run((Runnable) step);
						continue;
					}
					Component c = target;
					// invokeLater, so a click that opens the next modal dialog does not block this
					// thread, which has to answer that dialog.
					later(() -> {
						if (step instanceof File) {
							((JFileChooser) c).setSelectedFile((File) step);
							((JFileChooser) c).approveSelection();
						} else if (c instanceof AbstractButton) {
							((AbstractButton) c).doClick();
						} else {
							// An AWT Button has no doClick, so its listeners are called with the
							// label as the action command.
							for (ActionListener l : ((Button) c).getActionListeners())
								l.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, (String) step));
						}
					});
					// The answered dialog is ignored from now on, even if it is still showing
					// while it closes.
					ignore.add(current);
					current = null;
				}
				done.complete(texts);
			} catch (Throwable e) {
				done.completeExceptionally(e);
			}
		});
		// A daemon thread, so an answerer that is still waiting does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
		return done;
	}

	static List<String> await(CompletableFuture<List<String>> answers) throws Exception {
		// Waits up to 30 seconds, then syncs so that the effects of the last answer settle.
		List<String> texts = answers.get(30, TimeUnit.SECONDS);
		sync();
		return texts;
	}

	private static List<Window> showingDialogs() {
		List<Window> list = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && w.isShowing())
				list.add(w);
		return list;
	}

	static Component find(Container in, String label) {
		// Depth first: returns the first Swing or AWT button whose text is exactly the label, or
		// null.
		for (Component c : in.getComponents()) {
			if ((c instanceof AbstractButton && label.equals(((AbstractButton) c).getText()))
					|| (c instanceof Button && label.equals(((Button) c).getLabel())))
				return c;
			Component inner = c instanceof Container ? find((Container) c, label) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	static <T> T find(Container in, Class<T> type) {
		// Depth first: returns the first component of the type, nested or not, or null.
		for (Component c : in.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			T inner = c instanceof Container ? find((Container) c, type) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	private static String text(Container in) {
		// Only a dialog gets the title and colon; each label adds one line, and a file chooser
		// adds its folder and filter descriptions without its inner components, as in "Q:Go
		// on?\n".
		StringBuilder s = new StringBuilder(in instanceof Dialog ? ((Dialog) in).getTitle() + ":" : "");
		for (Component c : in.getComponents()) {
			if (c instanceof JLabel && ((JLabel) c).getText() != null)
				s.append(((JLabel) c).getText()).append('\n');
			else if (c instanceof Label)
				s.append(((Label) c).getText()).append('\n');
			else if (c instanceof JFileChooser) {
				JFileChooser chooser = (JFileChooser) c;
				s.append("dir=").append(chooser.getCurrentDirectory().getAbsolutePath()).append(" filters=");
				for (FileFilter f : chooser.getChoosableFileFilters())
					s.append(f.getDescription()).append(' ');
			} else if (c instanceof Container)
				s.append(text((Container) c));
		}
		return s.toString();
	}
}
