/*
 * Tests a document's window menus through TestDoc: Save, Save As, Save a Copy, Revert, Close, a
 * second window, printing, and the Edit menu. TestDoc.opened gives a document whose data is the
 * list ["dot"] and whose size variable is 3. fileItem clicks a File menu item while Gui.answer
 * handles the dialogs, and read opens a saved file as two objects: the variables, then the data.
 * Each test discards its documents at the end.
 */
package xApp;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class DocumentTest {
	@Rule public Timeout timeout = Timeout.seconds(60);
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	/** Clicks the document window's File menu item (0 Save, 1 Save As, 2 Save a Copy, 3 Revert, 4 Close). */
	private static List<String> fileItem(TestDoc doc, int index, Object... answers) throws Exception {
		// Answers are armed before the click, because Gui.run waits until the click returns, and a
		// modal dialog keeps the click from returning until it is answered.
		CompletableFuture<List<String>> answered = Gui.answer(answers);
		JMenuItem item = doc.window.getJMenuBar().getMenu(0).getItem(index);
		Gui.run(item::doClick);
		return Gui.await(answered);
	}

	private File file(String name) {
		return new File(dir.getRoot(), name);
	}

	private static Object[] read(File file) throws Exception {
		// A saved file holds a Hashtable of variable values by name, then the data list.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return new Object[] { in.readObject(), in.readObject() };
		}
	}

	/** The views' regen threads still running. */
	private static long regenThreads() throws Exception {
		// The pause lets regen threads that were just stopped finish; then it counts threads with
		// a frame whose class name ends in Regenerator.
		Thread.sleep(500);
		return Thread.getAllStackTraces().values().stream()
				.filter(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().endsWith("Regenerator"))).count();
	}

	@Test
	public void saveWritesAChangedDocumentBesideItsFile_J4() throws Exception {
		TestDoc doc = TestDoc.opened();
		// Saving an untitled document asks for a name, and the chosen "first" gets the .tdoc
		// extension.
		fileItem(doc, 0, file("first"));
		File saved = file("first.tdoc");
		assertEquals("Doc:first.tdoc", doc.window.getTitle());
		Object[] content = read(saved);
		assertEquals(3L, ((Hashtable) content[0]).get("size"));
		assertEquals(Arrays.asList("dot"), content[1]);

		// With the time stamp set to 0, a second Save of the unchanged document must leave the
		// file alone.
		saved.setLastModified(0);
		fileItem(doc, 0);
		assertEquals(0, saved.lastModified());

		doc.data.add("more");
		doc.mark("more");
		// A directory named tempfile sits in the working directory during save(1) and is deleted
		// in finally whatever happens; the save must still succeed and write the new data.
		File inTheWay = new File("tempfile");
		inTheWay.mkdir();
		try {
			assertTrue(Gui.edt(() -> doc.save(1)));
		} finally {
			inTheWay.delete();
		}
		assertEquals(Arrays.asList("dot", "more"), read(saved)[1]);
		doc.discard();
	}

	@Test
	public void saveAsAsksBeforeReplacingAndTakesTheNewName_J5() throws Exception {
		TestDoc doc = TestDoc.opened();
		File taken = dir.newFile("taken.tdoc");
		// Choosing the taken name brings a replace question; No leaves the file empty, and the
		// chooser comes back for a new name.
		List<String> texts = fileItem(doc, 1, taken, "No", file("fresh"));
		assertTrue(texts.get(1).contains("'taken.tdoc' exists"));
		assertEquals(0, taken.length());
		assertTrue(file("fresh.tdoc").exists());
		assertEquals("Doc:fresh.tdoc", doc.window.getTitle());

		fileItem(doc, 1, taken, "Yes");
		assertTrue(taken.length() > 0);
		assertEquals("Doc:taken.tdoc", doc.window.getTitle());
		doc.discard();
	}

	@Test
	public void saveACopyKeepsTheDocumentsName_J6() throws Exception {
		TestDoc doc = TestDoc.opened();
		fileItem(doc, 2, file("copy"));
		assertEquals(Arrays.asList("dot"), read(file("copy.tdoc"))[1]);
		assertEquals("Doc:Untitled", doc.window.getTitle());
		// Saving a copy leaves the document unsaved, so Close still asks about Untitled.
		assertTrue(fileItem(doc, 4, "Cancel").get(0).contains("\"Untitled\" not saved"));
		assertTrue(doc.window.isShowing());
		doc.discard();
	}

	@Test
	public void revertReloadsOnYesAndTheDocumentStaysOpen_J7() throws Exception {
		TestDoc doc = TestDoc.opened();
		fileItem(doc, 1, file("kept"));
		doc.data.add("changed");
		doc.mark("changed");
		// Answering No to Revert keeps the changes.
		fileItem(doc, 3, "No");
		assertEquals(Arrays.asList("dot", "changed"), doc.data);

		// The count before and after Revert must match, so reloading leaves no extra regen thread
		// running.
		long threads = regenThreads();
		fileItem(doc, 3, "Yes");
		assertEquals(Arrays.asList("dot"), doc.data);
		assertEquals(threads, regenThreads());
		assertTrue(doc.window.isShowing());
		assertEquals("Doc:kept.tdoc", doc.window.getTitle());

		// A new change and a second document; on Exit the question about kept.tdoc comes first,
		// and Cancel stops the exit.
		doc.mark("again");
		TestDoc later = TestDoc.opened();
		CompletableFuture<List<String>> answers = Gui.answer("Cancel");
		Gui.run(Gui.app()::tryExit);
		assertTrue(Gui.await(answers).get(0).contains("\"kept.tdoc\" not saved"));
		doc.discard();
		later.discard();
	}

	@Test
	public void closeAsksYesNoOrCancel_J8() throws Exception {
		TestDoc doc = TestDoc.opened();
		CompletableFuture<List<String>> answers = Gui.answer("Cancel");
		// Closing the window asks like Close does, and Cancel keeps it open.
		Gui.run(() -> doc.window.dispatchEvent(new WindowEvent(doc.window, WindowEvent.WINDOW_CLOSING)));
		Gui.await(answers);
		assertTrue(doc.window.isShowing());

		// Yes on an untitled document leads to the Save As chooser.
		fileItem(doc, 4, "Yes", file("closed"));
		assertTrue(file("closed.tdoc").exists());
		assertFalse(doc.window.isShowing());

		TestDoc dropped = TestDoc.opened();
		fileItem(dropped, 4, "No");
		assertFalse(dropped.window.isShowing());
		// No writes nothing, so the folder holds only the file from the first close.
		assertArrayEquals(new String[] { "closed.tdoc" }, dir.getRoot().list());
	}

	@Test
	public void closingOneOfTwoWindowsHidesOnlyIt_J8() throws Exception {
		TestDoc doc = TestDoc.opened();
		DocumentWindow second = Gui.edt(() -> {
			DocumentWindow window = new DocumentWindow(doc);
			window.setBounds(300, 40, 200, 100);
			window.setVisible(true);
			return window;
		});
		// The second window's title gets (2); closing it leaves the first window and its title as
		// they were.
		assertEquals("Doc(2):Untitled", second.getTitle());
		Gui.run(() -> second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING)));
		assertFalse(second.isShowing());
		assertTrue(doc.window.isShowing());
		assertEquals("Doc:Untitled", doc.window.getTitle());
		doc.discard();
	}

	@Test
	public void printGivesFivePagesOfTheDocument_J10() throws Exception {
		TestDoc doc = TestDoc.opened();
		BufferedImage page = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
		// Pages 0 to 4 exist and page 5 does not; each existing page adds print to the log.
		for (int i = 0; i < 5; i++)
			assertEquals(Printable.PAGE_EXISTS, doc.print(page.getGraphics(), new PageFormat(), i));
		assertEquals(Printable.NO_SUCH_PAGE, doc.print(page.getGraphics(), new PageFormat(), 5));
		assertEquals("vars new print print print print print ", doc.log.toString());
		boolean green = false;
		// Passes if any pixel in the 100 by 20 area at (100, 80) is green.
		for (int x = 100; x < 200; x++)
			for (int y = 80; y < 100; y++)
				green |= page.getRGB(x, y) == Color.green.getRGB();
		assertTrue(green);
		doc.discard();
	}

	@Test
	public void editMenuRunsTheDocumentsActions_J11() throws Exception {
		TestDoc doc = TestDoc.opened();
		JMenu edit = doc.window.getJMenuBar().getMenu(1);
		assertEquals("Cut", edit.getItem(3).getText());
		Gui.run(() -> {
			// Clicks items 0, 1 and 3 to 6; the log shows undo, redo, Cut, Copy, Paste and Delete
			// in that order.
			for (int i : new int[] { 0, 1, 3, 4, 5, 6 })
				edit.getItem(i).doClick();
		});
		assertEquals("vars new undo redo Cut Copy Paste Delete ", doc.log.toString());
		doc.discard();
	}
}
