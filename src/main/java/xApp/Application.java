/*
 * Runs the single application shell. The constructor stores itself in the static application
 * field, builds a main JFrame with a File menu and creates the shared file chooser, so the static
 * helpers work only after construction. Menu picks and the frame's close box lead to opening a new
 * document, opening one from a chosen file, or exiting. Open documents register in a vector
 * through addDocument and removeDocument, and exiting closes them one by one. The modal confirm
 * and alert dialogs block until the user answers.
 */
package xApp;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class Application implements ActionListener {
	static public Application application;

	static JFileChooser fileChooser;
	/**
	 * Strips every file filter, including accept-all, and limits selection to files, so only
	 * filters added afterwards are offered; the chooser is created by the constructor and is null
	 * before it runs.
	 */
	static public JFileChooser getFileChooser() {
		fileChooser.resetChoosableFileFilters();
		fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		return fileChooser;
	}

	private static Object clipboard;

	static public Object getClipboard() {
		return clipboard;
	}

	static public void setClipboard(Object clipboard) {
		Application.clipboard = clipboard;
	}

	/**
	 * Repeatedly closes the first open document, so each successful close must remove that
	 * document from the vector or the loop would retry the same one. A close returning false stops
	 * the exit with the application still running; an empty vector hides the window and ends the
	 * process.
	 */
	public void tryExit() {
		try {
			while(true) {
				if(documents.isEmpty()) {
					window.setVisible(false);
					application = null;
					System.exit(0);
					return;
				}
				Document document = (Document)documents.firstElement();
				if(!document.close())
					break;
			}
		} catch(Exception e) {
			reportException(e);
		}
	}

	static void exitApplication() {
		application.tryExit();
	}

	private Vector documents = new Vector();
	public JMenuBar menuBar = new JMenuBar();

	private JMenu fileMenu;

	private JMenuItem newItem;
	private JMenuItem openItem;
	private JMenuItem exitItem;

	/**
	 * Dispatches by comparing the event source against the three File items created in
	 * createStandardMenus; any other source is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		Object item = e.getSource();

		if(item == openItem) {
			openOldDocument();
		} else if(item == newItem) {
			openNewDocument();
		} else if(item == exitItem) {
			exitApplication();
		}
	}

	/**
	 * The returned item is kept by callers for identity checks like those in actionPerformed.
	 */
	protected static JMenuItem newMenuItem(JMenu menu, String title, ActionListener that) {
		JMenuItem item = new JMenuItem(title);
		menu.add(item);
		item.addActionListener(that);
		return item;
	}

	protected static JMenuItem newMenuItem(JMenu menu, String title, Action that) {
		JMenuItem item = new JMenuItem(title);
		menu.add(item);
		item.setAction(that);
		return item;
	}

	public static JMenu newMenu(JMenuBar menuBar, String title) {
		JMenu menu = new JMenu(title);
		menuBar.add(menu);
		return menu;
	}

	public static void addDocument(Document document) {
		application.documents.addElement(document);
	}

	public static void removeDocument(Document document) {
		application.documents.removeElement(document);
	}

	protected void createStandardMenus(JMenuBar menuBar) {
		fileMenu = newMenu(menuBar, "File");

		newItem = newMenuItem(fileMenu, "New", this);
		openItem = newMenuItem(fileMenu, "Open...", this);
		exitItem = newMenuItem(fileMenu, "Exit", this);
		
		// Shortcuts: Alt+F4 exits, Ctrl+N creates a document, Ctrl+O opens one.
		exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK));
		newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
	}

	private JFrame window;
	private String title;
	
	/**
	 * Assigns the static instance first, since the close handler and the dialog helpers reach the
	 * instance through static members.
	 */
	public Application(String title) {
		application = this;
		setLookAndFeel();

		this.title = title;
		this.window = new JFrame("App: " + title);
		window.setBounds(0, 0, 1024, 768);

		createStandardMenus(menuBar);
		window.setJMenuBar(menuBar);
		// Closing the frame must go through exitApplication so each document gets the chance to
		// refuse, rather than the frame being hidden directly.
		window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exitApplication();
			}
		});

		window.setVisible(true);

		// The chooser starts in the relative directory test/x, resolved against the process
		// working directory.
		fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(new File("test/x"));
	}

	static public void setLookAndFeel() {
		try {
            String name = UIManager.getSystemLookAndFeelClassName();
            UIManager.setLookAndFeel(name);
        } catch(Exception e) {
        	System.out.println("Failed to set look and feel!");
        }
	}

	static public Frame getWindow() {
		if(application == null)
			return null;
		return application.window;
	}

	/**
	 * Centers horizontally and places the window one third of the way down within the main window,
	 * or within the screen when there is no main window. Example: a 1024x768 main window at 0,0
	 * and a 200x100 dialog give x = (1024-200)/2 = 412 and y = (768-100)/3 = 222 by integer
	 * division.
	 */
	static public void centerWindow(Window window) {
		Dimension screendim = window.getToolkit().getScreenSize();
		Rectangle screen = new Rectangle(0, 0, screendim.width, screendim.height);
		if(getWindow() != null)
			screen = getWindow().getBounds();

		Dimension wnddim = window.getSize();
		int x = (screen.width - wnddim.width) / 2 + screen.x;
		int y = (screen.height - wnddim.height) / 3 + screen.y;

		window.setBounds(x, y, wnddim.width, wnddim.height);
	}

	/**
	 * Modal Yes/Cancel/No prompt whose constructor blocks at setVisible(true) until a button or
	 * the close box hides it; result then holds 1 for Yes, -1 for No and 0 for Cancel or closing.
	 */
	static class ConfirmDialog {
		Dialog dialog;
		public ConfirmDialog(Frame window, String title, String message) {
			dialog = new Dialog(window, title, true);
			dialog.setLayout(new FlowLayout());

			Label label = new Label(message);
			Button yesbutton = new Button("Yes");
			Button cancelbutton = new Button("Cancel");
			Button nobutton = new Button("No");

			dialog.add(label);
			dialog.add(yesbutton);
			dialog.add(cancelbutton);
			dialog.add(nobutton);

			dialog.pack();

			centerWindow(dialog);

			dialog.addWindowListener(
					new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
							result = 0;
							dialog.setVisible(false);
						}
					}
			);

			yesbutton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							result = 1;
							dialog.setVisible(false);
						}
					}
			);

			cancelbutton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							result = 0;
							dialog.setVisible(false);
						}
					}
			);

			nobutton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							result = -1;
							dialog.setVisible(false);
						}
					}
			);

			dialog.setVisible(true);
		}

		public int result;
	}

	/**
	 * Modal message box whose constructor returns only after OK or the close box hides it.
	 */
	static class AlertDialog {
		Dialog dialog;

		public AlertDialog(Frame window, String title, String message) {
			dialog = new Dialog(window, title, true);
			dialog.setLayout(new FlowLayout());

			Label label = new Label(message);
			Button okbutton = new Button("OK");

			dialog.add(label);
			dialog.add(okbutton);

			dialog.pack();

			centerWindow(dialog);

			dialog.addWindowListener(
					new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
							dialog.setVisible(false);
						}
					}
			);

			okbutton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							dialog.setVisible(false);
						}
					}
			);

			dialog.setVisible(true);
		}
	}

	/**
	 * Shows the prompt over the document's active window, falling back to the main window when
	 * there is no document or it has no active window; only Yes gives true, so No and Cancel both
	 * read as false.
	 */
	static public boolean confirm(Document document, String title, String question) {
		Frame window = null;
		if(document != null)
			window = document.getActiveWindow();
		if(window == null)
			window = application.window;
		ConfirmDialog d = new ConfirmDialog(window, title, question);
		return d.result == 1;
	}

	static public void alert(Document document, String title, String question) {
		Frame window = null;
		if(document != null)
			window = document.getActiveWindow();
		if(window == null)
			window = application.window;
		new AlertDialog(window, title, question);
	}

	/**
	 * Prints the stack trace and shows the exception text over the main window, so it needs a
	 * constructed application.
	 */
	static public void reportException(Exception e) {
		e.printStackTrace();
 		new AlertDialog(application.window, "Exception...", e.toString());
	}

	static public File getTempFile(String directory) {
		return new File(directory, "tempfile");
	}

	/**
	 * Variables are set up before the new content, and windows open last. An exception in any step
	 * is reported in an alert and the remaining steps, including openWindows, are skipped.
	 */
	public void tryOpenNewDocument(String type) {
		try {
			Document document = FileTypeRegistry.createDocument(type);
			document.initVariables();
			document.initNewDocument();
			document.openWindows();
		} catch(Exception e) {
			reportException(e);
		}
	}

	/**
	 * Same sequence as tryOpenNewDocument, except that the registry receives the file path and the
	 * content comes from load on that file.
	 */
	public void tryOpenOldDocument(String path) {
		Document document = null;
		try {
			document = FileTypeRegistry.createDocument(path);
			document.initVariables();
			document.load(new File(path));
			document.openWindows();
		} catch(Exception e) {
			reportException(e);
		}
	}

	private void openNewDocument() {
		tryOpenNewDocument(FileTypeRegistry.getDefaultType());
	}

	/**
	 * Filters are reset and refilled with the readable types on every call; a cancelled or failed
	 * dialog returns without opening anything.
	 */
	private void openOldDocument() {
		JFileChooser fileChooser = getFileChooser();
		FileTypeRegistry.addFileFilters(fileChooser, FileTypeRegistry.READ);
	    int returnVal = fileChooser.showOpenDialog(getWindow());
	    if (returnVal != JFileChooser.APPROVE_OPTION)
	    	return;

	    File file = fileChooser.getSelectedFile();
	    String name = file.getName();
	    String directory = file.getParent();

	    tryOpenOldDocument(makepath(directory, name));
	}

	/**
	 * Joins the parent directory and the file name with the platform separator, e.g. docs and a.x
	 * give docs/a.x where the separator is a slash.
	 */
	private String makepath(String directory, String name){
		if(directory==""){
			return name;
		}else{
			return directory + File.separator + name;
		}
	}
	
}
