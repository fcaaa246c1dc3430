/*
 * A frame that shows one document. The constructor registers the frame with that document, wires
 * AWT window events to small listener classes and builds the File and Edit menus. Menu clicks
 * arrive in actionPerformed, which forwards each one to the matching document operation. The
 * window also owns a list of views and passes regeneration and feedback requests on to each of
 * them. The activation state is kept here and copied onto the document's current command.
 */
package xApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * This is essentially Document's UI
 */

public class DocumentWindow extends JFrame implements ActionListener {

	private Document document; // association
	/**
	 * Holds DocumentView objects in the order they were added; addView and removeView keep each
	 * view's back-link to this window in step with the list.
	 */
	private Vector views = new Vector(); // composition 0..N
	private JMenuBar menuBar; // composition 1

	private JMenu fileMenu; // composition
	private JMenuItem saveItem;
	private JMenuItem saveAsItem;
	private JMenuItem saveCopyItem;
	private JMenuItem revertItem;
	private JMenuItem closeItem;
	private JMenuItem printItem;
	private JMenuItem testItem1;
	private JMenuItem testItem2;

	private JMenu editMenu; // composition
	private JMenuItem undoItem;
	private JMenuItem redoItem;
	private JMenuItem copyItem;
	private JMenuItem cutItem;
	private JMenuItem pasteItem;
	private JMenuItem deleteItem;

	/**
	 * Compares the event source by identity with each stored menu item, so only items created by
	 * this window match. Undo and redo share undoRedo, where true means undo. A source that
	 * matches no item is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		Object item = e.getSource();
		if (item == saveItem)
			document.trySave();
		else if (item == saveAsItem)
			document.trySaveAs();
		else if (item == saveCopyItem)
			document.trySaveCopy();
		else if (item == revertItem)
			document.tryRevert();
		else if (item == closeItem)
			document.tryClose();
		else if (item == printItem)
			document.tryPrint();
		else if (item == undoItem)
			document.undoRedo(true);
		else if (item == redoItem)
			document.undoRedo(false);
		else if (item == testItem1)
			test1();
		else if (item == testItem2)
			test2();
		else if (item == copyItem)
			document.tryCopy();
		else if (item == cutItem)
			document.tryCut();
		else if (item == pasteItem)
			document.tryPaste();
	}

	public boolean isActivated() {
		return activated;
	}

	public Document getDocument() {
		return document;
	}

	public void addView(DocumentView view) {
		view.setWindow(this);
		views.addElement(view);
	}

	public void removeView(DocumentView view) {
		views.removeElement(view);
		view.setWindow(null);
	}

	/**
	 * Passes the request to every view in insertion order; with no views it does nothing.
	 */
	public void causeRegen() {
		for (Enumeration i = views.elements(); i.hasMoreElements();) {
			((DocumentView) i.nextElement()).causeRegen();
		}
	}

	public void updateFeedback() {
		Enumeration i = views.elements();
		while (i.hasMoreElements()) {
			DocumentView view = (DocumentView) i.nextElement();
			view.updateFeedback();
		}
	}

	/**
	 * Calls activate only when the command's state differs from the one requested, so repeated
	 * window events do not run it again. A null command is skipped.
	 */
	protected void activateCommand(Command command, boolean _activate) {
		if (command != null)
			if (command.isActivated() != _activate) {
				command.activate(_activate);
			}
		return;
	}

	private boolean activated = false;

	/**
	 * Stores the flag first, so isActivated already reports the new state when the document's
	 * current command is switched.
	 */
	final void activate(boolean activate) {
		activated = activate;
		activateCommand(getDocument().getCommand(), activate);
	}

	public DocumentWindow(Document _document) {
		document = _document;
		document.addWindow(this);
		// The frame never hides itself on close; CloseWindowListener routes the request through
		// close, and the document decides the outcome.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		addWindowListener(new CloseWindowListener(this));
		addWindowListener(new WindowAdapter() {
			public void windowResizing(WindowEvent e) {
			}
		});
		addWindowListener(new ActivateWindowListener(this));
		addWindowListener(new DeactivateWindowListener(this));

		/*
		 * Menu commands
		 */
		menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		fileMenu = Application.newMenu(menuBar, "File");
		saveItem = Application.newMenuItem(fileMenu, "Save", this);
		saveAsItem = Application.newMenuItem(fileMenu, "Save As...", this);
		saveCopyItem = Application.newMenuItem(fileMenu, "Save a Copy...", this);
		revertItem = Application.newMenuItem(fileMenu, "Revert...", this);
		closeItem = Application.newMenuItem(fileMenu, "Close", this);
		fileMenu.addSeparator();
		printItem = Application.newMenuItem(fileMenu, "Print...", this);

		editMenu = Application.newMenu(menuBar, "Edit");
		undoItem = Application.newMenuItem(editMenu, "Undo...", this);
		redoItem = Application.newMenuItem(editMenu, "Redo...", this);
		editMenu.addSeparator();
		// The cut, copy, paste and delete items are given the document's own action objects
		// instead of this window.
		cutItem = Application.newMenuItem(editMenu, "Cut", document.cutAction);
		copyItem = Application.newMenuItem(editMenu, "Copy", document.copyAction);
		pasteItem = Application.newMenuItem(editMenu, "Paste", document.pasteAction);
		deleteItem = Application.newMenuItem(editMenu, "Delete", document.deleteAction);

		// All shortcuts use Ctrl. Redo shares Z with undo and adds Shift, and Delete needs no
		// modifier.
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
		closeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_MASK));
		undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
		redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
		cutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
		pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
		deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));

		redoItem.setToolTipText("My tool tip!");

	}

	/**
	 * Returns whatever the document's closeWindow returns. Any exception is reported through
	 * Application.reportException and gives false, so the window is treated as not closed.
	 */
	public boolean close() {
		try {
			return document.closeWindow(this);
		} catch (Exception e) {
			Application.reportException(e);
		}
		return false;
	}

	public void test1() {
		copyItem.setAction(document.copyAction);
	}

	public void test2() {
	}

}
