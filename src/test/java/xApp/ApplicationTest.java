/*
 * Tests the application level through the Gui helper: the main window and its File menu, New and
 * Open, Exit, the confirm and alert dialogs, and window centring. Every test uses the one
 * Application that Gui.app creates. Tests that raise dialogs call Gui.answer before the action,
 * run the action on the event thread, then collect the dialog texts with Gui.await. Documents a
 * test opens are discarded at its end so they do not carry into later tests.
 */
package xApp;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JMenu;
import javax.swing.KeyStroke;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class ApplicationTest {
	/**
	 * A dialog that never gets answered fails the test after 60 seconds instead of hanging the
	 * run.
	 */
	@Rule public Timeout timeout = Timeout.seconds(60);
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	private static JMenu fileMenu() {
		// Menu 0 of the shared application's menu bar is the File menu.
		return Gui.app().menuBar.getMenu(0);
	}

	@Test
	public void startShowsMainWindowWithFileMenu_J1() {
		JMenu file = fileMenu();
		assertEquals("App: Sketch", Application.getWindow().getTitle());
		assertTrue(Application.getWindow().isShowing());
		assertEquals("File", file.getText());
		// Label and accelerator pairs, in menu order.
		String[][] items = { { "New", "ctrl N" }, { "Open...", "ctrl O" }, { "Exit", "alt F4" } };
		for (int i = 0; i < 3; i++) {
			assertEquals(items[i][0], file.getItem(i).getText());
			assertEquals(KeyStroke.getKeyStroke(items[i][1]), file.getItem(i).getAccelerator());
		}
	}

	@Test
	public void newOpensDocumentOfTheFirstNativeType_J2() throws Exception {
		Gui.run(() -> fileMenu().getItem(0).doClick());
		// sync gives the new window time to appear before TestDoc.last is read.
		Gui.sync();
		TestDoc doc = TestDoc.last;
		// TestDoc's log must read vars then new, in that order, and nothing else.
		assertEquals("vars new ", doc.log.toString());
		assertEquals("Doc:Untitled", doc.window.getTitle());
		assertTrue(doc.window.isShowing());
		doc.discard();
	}

	@Test
	public void newWithoutATypeAlertsTheException_J2() throws Exception {
		Gui.app();
		CompletableFuture<List<String>> answers = Gui.answer("OK");
		// The empty extension has no registered type; the NullPointerException that follows is
		// shown in an alert, which is answered with OK.
		Gui.run(() -> Gui.app().tryOpenNewDocument(""));
		assertTrue(Gui.await(answers).get(0).startsWith("Exception...:java.lang.NullPointerException"));
	}

	@Test
	public void openLoadsVariablesAndDataOrAlerts_J3_J17() throws Exception {
		TestDoc saved = TestDoc.opened();
		// Values other than the defaults, so reading them back proves that the variables were
		// saved; the int 42 comes back as the Long 42L.
		saved.size.setValue(42);
		saved.flag.setValue(true);
		File file = new File(dir.getRoot(), "saved.tdoc");
		// The chooser answer is armed before the save starts, because the dialog blocks the event
		// thread until it is answered.
		CompletableFuture<List<String>> answers = Gui.answer(file);
		Gui.run(saved::trySaveAs);
		Gui.await(answers);
		saved.discard();

		answers = Gui.answer(file);
		Gui.run(() -> fileMenu().getItem(1).doClick());
		// The Open chooser lists each readable type's filter in registration order: .other, .tdoc,
		// .old.
		assertTrue(Gui.await(answers).get(0).contains("filters=*.other *.tdoc *.old "));
		TestDoc doc = TestDoc.last;
		assertNotSame(saved, doc);
		assertEquals(42L, doc.size.getValue());
		assertEquals(true, doc.flag.getValue());
		assertEquals(Arrays.asList("dot"), doc.data);
		assertEquals("Doc:saved.tdoc", doc.window.getTitle());
		doc.discard();

		File bad = dir.newFile("bad.tdoc");
		// An empty file gives ObjectInputStream no header, so opening it ends in an EOFException
		// alert.
		new FileOutputStream(bad).close();
		answers = Gui.answer("OK");
		Gui.run(() -> Gui.app().tryOpenOldDocument(bad.getPath()));
		assertTrue(Gui.await(answers).get(0).startsWith("Exception...:java.io.EOFException"));

		File foreign = dir.newFile("foreign.tdoc");
		// This stream is well formed, but reading its File element is rejected with
		// InvalidClassException, which is alerted.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(foreign))) {
			out.writeObject(new Hashtable());
			out.writeObject(new ArrayList<>(Arrays.asList(new File("x"))));
		}
		answers = Gui.answer("OK");
		Gui.run(() -> Gui.app().tryOpenOldDocument(foreign.getPath()));
		assertTrue(Gui.await(answers).get(0).startsWith("Exception...:java.io.InvalidClassException"));
	}

	@Test
	public void exitClosesEachDocumentUntilCancel_J9() throws Exception {
		TestDoc first = TestDoc.opened();
		TestDoc second = TestDoc.opened();
		// Exit asks about each unsaved document in turn: No closes the first without saving, and
		// Cancel stops the exit, so the second document and the main window stay open.
		CompletableFuture<List<String>> answers = Gui.answer("No", "Cancel");
		Frame main = Application.getWindow();
		Gui.run(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)));
		assertEquals(2, Gui.await(answers).size());
		assertFalse(first.window.isShowing());
		assertTrue(second.window.isShowing());
		assertTrue(main.isShowing());
		second.discard();
	}

	@Test
	public void confirmAlertAndReportAnswerAsAsked_J23() throws Exception {
		Gui.app();
		CompletableFuture<List<String>> answers = Gui.answer("Yes", "No", "Cancel", "OK", "OK");
		// The three confirms are answered Yes, No and Cancel, and only Yes returns true.
		boolean[] results = Gui.edt(() -> new boolean[] { Application.confirm(null, "Q", "Go on?"),
				Application.confirm(null, "Q", "Go on?"), Application.confirm(null, "Q", "Go on?") });
		Gui.run(() -> Application.alert(null, "Note", "Hello"));
		Gui.run(() -> Application.reportException(new Exception("boom")));
		List<String> texts = Gui.await(answers);
		assertArrayEquals(new boolean[] { true, false, false }, results);
		// A dialog's text is its title, a colon, then each label on its own line.
		assertEquals("Q:Go on?\n", texts.get(0));
		assertEquals("Note:Hello\n", texts.get(3));
		assertEquals("Exception...:java.lang.Exception: boom\n", texts.get(4));
	}

	@Test
	public void centerWindowPlacesAThirdDownTheMainWindow_J23() {
		Gui.app();
		Dialog dialog = new Dialog(Application.getWindow());
		dialog.setSize(200, 100);
		Application.centerWindow(dialog);
		// The expected point follows from the main window's bounds and the dialog's 200 by 100
		// size.
		assertEquals(new Point(412, 222), dialog.getLocation());
	}
}
