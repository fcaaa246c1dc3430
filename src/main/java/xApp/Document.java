/*
 * Holds one document's state shared by its windows: the file it is bound to, a count of unsaved
 * changes, the active command and a table of named variables that are persisted. Edits call mark,
 * which bumps the change count and asks every window to regenerate. Saving writes the variables
 * and then the subclass data to a temp file beside the target, then renames it into place; loading
 * reads them back in the same order through a filtered object stream. Closing prompts to save when
 * the count is nonzero, disposes every window and unregisters from Application; subclasses fill in
 * the empty hooks for windows, data and printing.
 */
package xApp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class Document implements Printable {
	/**
	 * Null until the document is loaded or saved under a name; titles then show its name and a
	 * plain SAVE writes back to it without asking.
	 */
	private File file = null;
	/**
	 * Appended to a chosen save name that does not already end with it.
	 */
	private String fileType;
	private LinkedList windows = new LinkedList();
	/**
	 * Number of mark calls since the last load or save; zero means nothing is unsaved, which lets
	 * save skip writing and close skip the prompt.
	 */
	private int changeCount = 0;
	private int lastRegen = -1;
	private Command activeCommand = null;
	/**
	 * Maps each registered name to its Variable; only these entries are written by writeVariables
	 * and restored by readVariables.
	 */
	private Hashtable variables = new Hashtable();

	protected Action copyAction;
	protected Action cutAction;
	protected Action pasteAction;
	protected Action deleteAction;
	protected Selection selection;

	protected void setFileType(String type) {
		fileType = type;
	}

	protected Selection createSelection() {
		return new SimpleSelection();
	}

	public Selection getSelection() {
		return selection;
	}

	/**
	 * The name is not used; every mark counts as one change and requests a regeneration in all
	 * windows.
	 */
	public void mark(String name) {
		changeCount++;
		causeRegen();
	}

	public void undoRedo(boolean undo) {
	}

	public void changed(Object object) {
	}

	public void causeRegen() {
		DocumentWindow window;
		ListIterator i;
		i = windows.listIterator();
		while (i.hasNext()) {
			window = (DocumentWindow) (i.next());
			window.causeRegen();
		}
	}

	public DocumentWindow getActiveWindow() {
		DocumentWindow window;
		ListIterator i;
		i = windows.listIterator();
		while (i.hasNext()) {
			window = (DocumentWindow) (i.next());
			if (window.isActivated()) return window;
		}
		return null;
	}

	public Command getCommand() {
		return activeCommand;
	}

	/**
	 * The active window is looked up once, so the old command is deactivated and the new one
	 * activated in the same window; the old command is cleaned up before the new one is
	 * initialised, and passing null just ends the current command.
	 */
	public void selectCommand(Command command) {
		DocumentWindow window=getActiveWindow();
		if (activeCommand != null) {
			activeCommand.cleanup();
			if(window != null) window.activateCommand(activeCommand,false);
		}
		activeCommand = command;
		if (activeCommand != null) {
			activeCommand.init(this);
			if(window != null) window.activateCommand(activeCommand,true);
		}
	}

	public void trySave() {
		try {
			save(SAVE);
		}
		catch(Exception e){
			Application.reportException(e);
		}
	}

	public void trySaveAs() {
		try {
			save(SAVE_AS);
		}
		catch(Exception e){
			Application.reportException(e);
		}
	}

	public void trySaveCopy() {
		try {
			save(SAVE_COPY);
		}
		catch(Exception e){
			Application.reportException(e);
		}
	}


	public void tryRevert() {
		try {
			revert();
		}
		catch(Exception e){
			Application.reportException(e);
		}
	}

	public void tryClose() {
		try {
			close();
		}
		catch(Exception e){
			Application.reportException(e);
		}
	}

	public void tryPrint()  {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (Exception e) {
				Application.reportException(e);
			}
		}
	}

	/**
	 * Pages 0 to 4 exist, so every job has five pages; each gets a green label such as Page 3 for
	 * index 2 at (100, 100) before the subclass drawing in print(Graphics2D).
	 */
	public int print(Graphics g,PageFormat pf,int pageIndex)
	throws PrinterException {
		if (pageIndex>=5){
			return Printable.NO_SUCH_PAGE;
		}
		g.setColor (Color.green);
		g.drawString ("Page "+(pageIndex+1) , 100, 100);
		print((Graphics2D)g);
		return Printable.PAGE_EXISTS;
	}

	public void print(Graphics2D g){
	}

	protected void addWindow(DocumentWindow window) {
		windows.add(window);
		syncTitles();
	}

	protected void removeWindow(DocumentWindow window) {
		windows.remove(window);
		syncTitles();
	}

	/**
	 * With one window the title is Doc:name; with two they become Doc(1):name and Doc(2):name in
	 * list order, where name is the file name or Untitled. The initial preText value is replaced
	 * on each pass.
	 */
	private void syncTitles() {
		DocumentWindow window;
		String preText = "Doc: ";
		String name = "";
		if (file != null)  name = file.getName();
		else name = "Untitled";
		int n = 0;
		ListIterator i = windows.listIterator();
		while (i.hasNext()) {
			window = (DocumentWindow) (i.next());
			n++;
			preText = "Doc";
			if (windows.size() > 1) preText += ("(" + n + ")");
			preText += ":";
			window.setTitle(preText + name);
		}
	}

	/**
	 * createSelection is an overridable hook called from this constructor, so an override runs
	 * before the subclass's own field initialisers.
	 */
	public Document() {
		selection = createSelection();
		Application.addDocument(this);
	}

	public void initVariables() {
	}

	public void initNewDocument() {
	}

	/**
	 * All windows are created and titled before any is shown, so none appears with a stale title.
	 */
	public void openWindows() {
		ListIterator i;
		createWindows();
		syncTitles();
		i = windows.listIterator();
		while (i.hasNext()) ((DocumentWindow) (i.next())).setVisible(true);
	}

	/**
	 * The file is recorded before reading, so it stays bound even if reading fails. On success the
	 * stream is closed and nulled so the finally block does not close it again; on failure finally
	 * closes it, and changeCount resets only after a full read.
	 */
	public void load(File file) throws Exception {
		this.file = file;
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			readFromStream(stream);
			stream.close();
			stream = null;
			changeCount = 0;
		}
		finally {
			if (stream != null) stream.close();
		}
	}

	/**
	 * The variable goes into the lookup table under name, and also into list when one is given; a
	 * duplicate name replaces the earlier table entry, so only the last one is saved and restored.
	 */
	public final Variable addVariable(LinkedList list, String name,
			Variable variable) {
		if (list != null) list.add(variable);
		variables.put(name, variable);
		return variable;
	}

	public final Variable addVariable(String name, Variable variable) {
		return addVariable(null, name, variable);
	}

	public void init() {
	}

	private final boolean DEBUG_VARIABLE_RW=true;
	
	/**
	 * Stores a table of names to current values rather than the Variable objects, so each value
	 * must be serialisable; Hashtable rejects null values, so every variable must hold a non-null
	 * value here.
	 */
	private void writeVariables(ObjectOutputStream stream) throws Exception {
		Hashtable temp = new Hashtable();
		String key;
		Object value;
		Variable variable;
		Enumeration e = variables.keys();
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			variable = (Variable) (variables.get(key));
			value=variable.getValue();
			temp.put(key,value);
			if(DEBUG_VARIABLE_RW) System.out.println("variable="+key.toString()+" value="+value.toString());
		}
		stream.writeObject(temp);
	}

	/**
	 * Names in the file without a registered variable are skipped, and registered variables
	 * missing from the file keep their current values, so variables must be added before loading.
	 */
	private void readVariables(ObjectInputStream stream) throws Exception {
		Hashtable temp = (Hashtable)(stream.readObject());
		String key;
		Object value;
		Variable variable;
		Enumeration e = temp.keys();
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			variable = (Variable) (variables.get(key));
			value=temp.get(key);
			if(DEBUG_VARIABLE_RW) System.out.println("variable="+key.toString()+" value="+value.toString());
			if(variable != null) variable.setValue(value);
		}
	}

	public void writeToStream(ObjectOutputStream fstream) throws Exception {
	}

	public void readFromStream(ObjectInputStream fstream) throws Exception {
	}

	/**
	 * Variables are written before the subclass data, and readFromStream(FileInputStream) reads in
	 * that same order, so the two must stay mirrored.
	 */
	public void writeToStream(FileOutputStream fstream) throws Exception {
		ObjectOutputStream stream=new ObjectOutputStream(fstream);
		writeVariables(stream);
		writeToStream(stream);
		stream.flush();
		stream.close();
	}

	public void readFromStream(FileInputStream fstream) throws Exception {
		ObjectInputStream stream=new ObjectInputStream(fstream);
		// only the classes that documents store: java.lang, java.util, xApp and the document's package
		String own = getClass().getPackageName();
		// The filter accepts classes directly in java.lang, java.util, xApp and the concrete
		// document's package, then rejects everything else; a document class in pkg.draw adds
		// pkg.draw.*; before !*. The .* form does not match subpackages.
		stream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;xApp.*;"
				+ (own.isEmpty() ? "" : own + ".*;") + "!*"));
		readVariables(stream);
		readFromStream(stream);
		stream.close();
	}

	private int confirmRevert() throws Exception {
		int n;
		Object options[] = { "Yes", "No",};
		// Only reached after revert has checked that file is non-null, since the message uses its
		// name.
		n = JOptionPane.showOptionDialog(getActiveWindow(), "Revert changes to document\""
				+ file.getName() + "\" ?" + "\n"
				+ "Reverting changes will discard all changes\n"
				+ "made to this document since you last saved it.\n"
				+ "Do you want to discard changes to this document?\n\n",
				"Confirm revert", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		return n;
	}

	private int confirmSave() throws Exception {
		int n;
		String filename = "Untitled";
		if (file != null) filename = file.getName();
		Object options[] = { "Yes", "No", "Cancel" };
		// Returns the index of the pressed button, 0 for Yes, 1 for No, 2 for Cancel, or
		// CLOSED_OPTION when dismissed; close relies on these matching the YES, NO and CANCEL
		// constants.
		n = JOptionPane.showOptionDialog(getActiveWindow(), "File \"" + filename
				+ "\" not saved.\n" + "\n" + "Changes made to the document \""
				+ filename + "\" will be\n"
				+ "discarded if this document is not saved. Do you want to save\n"
				+ "changes to this document before closing it?\n\n",
				"Confirm save", JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		return n;
	}

	private boolean confirmReplace(File file) throws Exception {
		int n;
		String filename = "Untitled";
		if (file != null) filename = file.getName();
		Object options[] = { "Yes", "No", };
		n = JOptionPane.showOptionDialog(getActiveWindow(),
				"A document with name '" + filename
						+ "' exists.\n\n Do you want to replace it?\n\n",
				"Confirm replace", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		// Dismissing the dialog counts as No.
		return n == JOptionPane.YES_OPTION;
	}

	/**
	 * SAVE writes to the bound file, SAVE_AS rebinds to a chosen file, and SAVE_COPY writes a
	 * chosen file while leaving the document bound as before.
	 */
	private final int SAVE = 1;
	private final int SAVE_AS = 2;
	private final int SAVE_COPY = 3;

	public boolean save(int saveMode) throws Exception {
		// A plain SAVE with no changes returns true without writing anything.
		if ((changeCount != 0) || (saveMode == SAVE_AS)
				|| (saveMode == SAVE_COPY)) {
			String directory = null;
			String name = null;
			File saveToFile = file;
			if ((file == null) || (saveMode == SAVE_AS)
					|| (saveMode == SAVE_COPY)) {
				JFileChooser fileChooser = Application.getFileChooser();
				FileTypeRegistry.addFileFilters(fileChooser, FileTypeRegistry.WRITE);

				saveToFile = null;
				// Repeats until the user picks a file that does not exist or confirms replacing
				// it, and cancelling the chooser returns false. With fileType .xd, picking plan
				// gives plan.xd, while plan.xd stays as is.
				while (saveToFile == null) {
					if (fileChooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return false;
					name = fileChooser.getSelectedFile().getName();
					directory = fileChooser.getSelectedFile().getParent();
					String extension = fileType;
					if (!name.endsWith(extension)) {
						name += extension;
					}
					saveToFile = new File(directory, name);
					if (saveToFile.exists() && (!confirmReplace(saveToFile))) {
						saveToFile = null;
					}
				}
			}
			// Writing goes to a temp file in the target's directory and is renamed in only after a
			// full write, so a failed write leaves the existing file untouched.
			File temp = Application.getTempFile(saveToFile.getParent());
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(temp);
				writeToStream(stream);
				stream.close();
				stream = null;
				// The old file is deleted first because File.renameTo is not guaranteed to replace
				// an existing file.
				if ((saveToFile != null) && (saveToFile.exists()))
				  if (!saveToFile.delete())
					 throw new Exception("Failed to delete '"
							+ saveToFile.getAbsolutePath() + "'");
				if (!temp.renameTo(saveToFile)) { throw new Exception(
						"Failed to rename '" + temp.getAbsolutePath()
								+ "' to '" + saveToFile.getAbsolutePath()); }
				// Only SAVE and SAVE_AS rebind the document and clear the change count; SAVE_COPY
				// keeps both as they were.
				if ((saveMode == SAVE) || (saveMode == SAVE_AS)) {
					file = saveToFile;
					syncTitles();
					changeCount = 0;
				}
			}
			catch (Exception e) { throw e; }
			finally {
				if (stream != null) stream.close();
			}
		}
		return true;
	}

	/**
	 * Closing the last window closes the whole document, which may prompt and be cancelled,
	 * leaving the window open. When close succeeds it has already disposed and removed every
	 * window, so the later removeWindow leaves the list unchanged.
	 */
	public boolean closeWindow(DocumentWindow window) throws Exception {
		if (windows.size() == 1) {
			if (!close()) return false;
		}
		window.setVisible(false);
		window.dispose();
		removeWindow(window);
		return true;
	}

	public boolean revert() throws Exception {
		if (file == null) return false;
		int confirm = confirmRevert();
		if (confirm != JOptionPane.YES_OPTION) return false;
		// Clearing the count first keeps close from asking to save the changes being discarded;
		// close also unregisters the document, so it is added back before the windows are
		// reopened.
		changeCount = 0;
		close();
		load(file);
		Application.addDocument(this);
		openWindows();
		return true;
	}

	/**
	 * Yes saves first and aborts the close if that save is cancelled, No discards the changes, and
	 * Cancel or dismissing the dialog keeps everything open.
	 */
	public boolean close() throws Exception {
		if (changeCount != 0) {
			int confirm = confirmSave();
			if ((confirm == JOptionPane.CANCEL_OPTION)
					|| (confirm == JOptionPane.CLOSED_OPTION)) return false;
			if (confirm == JOptionPane.YES_OPTION) {
				if (!save(SAVE)) return false;
			}
		}
		// Takes from the head until the list is empty, since removeWindow changes the list and
		// retitles the remaining windows.
		while (windows.size() > 0) {
			DocumentWindow window = (DocumentWindow) windows.getFirst();
			window.setVisible(false);
			window.dispose();
			removeWindow(window);
		}
		Application.removeDocument(this);
		return true;
	}

	public void createWindows() {
	}

	public void updateFeedback() {
		ListIterator i;
		i = windows.listIterator();
		while (i.hasNext()) ((DocumentWindow) (i.next())).updateFeedback();
	}

	public void tryCopy() {
	}

	public void tryCut() {
	}

	public void tryPaste() {
	}
}
