/*
 * Gives the tests a minimal Document subclass whose hooks append a word to log, so tests can check
 * which hooks ran and in what order. The edit actions log only their own names. Its only saved
 * content is data, written and read as one serialized list. The static last gives tests the
 * instance most recently created by the application. opened() and discard() wrap the usual
 * open-and-close cycle on the event thread.
 */
package xApp;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;

/** The caller's part in the tests: a small document type registered as ".tdoc". */
public class TestDoc extends Document {
	/**
	 * Every new instance overwrites this, so it must be read right after the call that created the
	 * document.
	 */
	static TestDoc last;

	/**
	 * Starts at 3, inside the 0 to 100 range.
	 */
	LongVariable size = new LongVariable(3, 0, 100);
	BooleanVariable flag = new BooleanVariable(false);
	ArrayList<String> data = new ArrayList<>();
	StringBuilder log = new StringBuilder();
	DocumentWindow window;
	DocumentView view;

	public TestDoc() {
		last = this;
		cutAction = action("Cut");
		copyAction = action("Copy");
		pasteAction = action("Paste");
		deleteAction = action("Delete");
	}

	private Action action(String name) {
		return new AbstractAction(name) {
			public void actionPerformed(ActionEvent e) {
				log.append(name).append(' ');
			}
		};
	}

	public void initVariables() {
		log.append("vars ");
		// The two variables are registered under the names "size" and "flag".
		addVariable("size", size);
		addVariable("flag", flag);
	}

	public void initNewDocument() {
		log.append("new ");
	}

	public void undoRedo(boolean undo) {
		log.append(undo ? "undo " : "redo ");
	}

	public void print(Graphics2D g) {
		log.append("print ");
	}

	public void writeToStream(ObjectOutputStream stream) throws Exception {
		stream.writeObject(data);
	}

	public void readFromStream(ObjectInputStream stream) throws Exception {
		// The list read back replaces data; the cast is unchecked.
		data = (ArrayList<String>) stream.readObject();
	}

	public void createWindows() {
		window = new DocumentWindow(this);
		view = new DocumentView();
		window.addView(view);
		// The view is registered with the window and also placed in the content pane so that it is
		// displayed.
		window.getContentPane().add(view);
		window.setBounds(40, 40, 240, 180);
	}

	/** Opens a new document as File > New does, and marks it changed. */
	static TestDoc opened() throws Exception {
		Gui.app();
		Gui.run(() -> Gui.app().tryOpenNewDocument(".tdoc"));
		// The sync waits for pending events, so last already holds the new document when it is
		// read.
		Gui.sync();
		TestDoc doc = last;
		doc.data.add("dot");
		// The named mark makes a later close ask whether to save.
		doc.mark("dot");
		return doc;
	}

	/** Closes the document, answering No if it asks to save. */
	void discard() throws Exception {
		// The "No" answer is queued before closing; it is cancelled afterwards in case no save
		// dialog appeared.
		java.util.concurrent.CompletableFuture<?> answer = Gui.answer("No");
		Gui.run(this::tryClose);
		answer.cancel(true);
	}
}
