/*
 * Tests the range clamping, validation codes, alert texts and change events of the variable types,
 * and how ModalDialog restores values. The dialog tests queue scripted answers with Gui.answer,
 * show a modal dialog on the event thread, wait for the answers, and then check the variable's
 * value. Each answer is either a button name or a Runnable, and the answers run in the given
 * order.
 */
package xApp;

import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.event.ChangeListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class VariableTest {
	@Rule public Timeout timeout = Timeout.seconds(60);

	@Test
	public void numbersClampIntoRangeAndValidateWithoutClamping_J16() {
		// 250 is clamped to the maximum of 100; setValue(0) below is clamped up to the minimum of
		// 1.
		LongVariable count = new LongVariable(250, 1, 100);
		assertEquals(100L, count.getValue());
		count.setValue(0);
		assertEquals(1L, count.getValue());
		// validate returns 1 for null, 2 below the minimum, 3 above the maximum and 0 for a valid
		// value; the double 100.0 also passes for a long variable.
		assertArrayEquals(new int[] { 1, 2, 3, 0 },
				new int[] { count.validate(null), count.validate(0), count.validate(101), count.validate(100.0) });
		assertTrue(count.valueEquals(1.0));

		// With bounds 8 and 2, the value settles at 2.0.
		assertEquals(2.0, new DoubleVariable(5, 8, 2).getValue());
		// Without bounds, even -1e300 is kept as it is.
		assertEquals(-1e300, new DoubleVariable(-1e300).getValue());
		DoubleVariable ratio = new DoubleVariable(-3, 0, 10);
		assertEquals(0.0, ratio.getValue());
		assertArrayEquals(new int[] { 1, 2, 3, 0 },
				new int[] { ratio.validate(null), ratio.validate(-0.5), ratio.validate(10.5), ratio.validate(10) });
		// The string "0" is not equal to the double value 0.
		assertFalse(ratio.valueEquals("0"));
	}

	@Test
	public void alertsNameTheLimitThatWasPassed_J16() throws Exception {
		Variable count = new LongVariable(5, 0, 100);
		Variable ratio = new DoubleVariable(5, 0, 10);
		// One OK is queued for each of the three alerts, in the order they are raised.
		CompletableFuture<List<String>> answers = Gui.answer("OK", "OK", "OK");
		Gui.run(() -> {
			count.alert(count.validate(150));
			ratio.alert(ratio.validate(-1));
			count.alert(count.validate(null));
		});
		List<String> texts = Gui.await(answers);
		// The limit appears in its type's format: 100 for the long variable and 0.0 for the double
		// one.
		assertEquals("Invalid entry:Too large value entered,\nmaximum allowed is 100.\n", texts.get(0));
		assertEquals("Invalid entry:Too small value entered,\nminimum allowed is 0.0.\n", texts.get(1));
		assertEquals("Invalid entry:A value is required.\n", texts.get(2));
	}

	@Test
	public void listenersAreToldOfChangesOnly_J16() {
		BooleanVariable flag = new BooleanVariable();
		List<Object> seen = new ArrayList<>();
		ChangeListener listener = e -> seen.add(((Variable) e.getSource()).getValue());
		flag.addChangeListener(listener);
		flag.setValue(true);
		// Setting the same value again sends no event, and after removal no event reaches the
		// listener, so only the single true is recorded.
		flag.setValue(Boolean.TRUE);
		flag.removeChangeListener(listener);
		flag.setValue(false);
		assertEquals(Arrays.asList(true), seen);
		// A boolean variable accepts null as valid.
		assertEquals(0, flag.validate(null));
	}

	private static ModalDialog dialog(boolean cancel) {
		ModalDialog dialog = new ModalDialog(null, "Settings");
		dialog.getContentPane().add(cancel ? ModalDialog.createOkCancelPanel(dialog) : ModalDialog.createOkPanel(dialog));
		dialog.pack();
		return dialog;
	}

	private static void show(ModalDialog dialog, LongVariable variable, long value, Object answer) throws Exception {
		// The first answer changes the variable while the dialog is open; the second then closes
		// the dialog with a button or a Runnable.
		CompletableFuture<List<String>> answers = Gui.answer((Runnable) () -> variable.setValue(value), answer);
		Gui.run(() -> dialog.setVisible(true));
		Gui.await(answers);
	}

	@Test
	public void okKeepsChangesWhileCancelAndClosingPutThemBack_J22() throws Exception {
		LongVariable variable = new LongVariable(1);
		show(dialog(true), variable, 2, "OK");
		assertEquals(2L, variable.getValue());
		show(dialog(true), variable, 3, "Cancel");
		assertEquals(2L, variable.getValue());
		ModalDialog closed = dialog(false);
		// WINDOW_CLOSING acts like closing the dialog from its title bar.
		Runnable close = () -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
		show(closed, variable, 4, close);
		assertEquals(2L, variable.getValue());
		// The same dialog shown again keeps 5 on OK, and the next close restores 5 rather than 2:
		// each showing sets a new restore point.
		show(closed, variable, 5, "OK");
		assertEquals(5L, variable.getValue());
		show(closed, variable, 6, close);
		assertEquals(5L, variable.getValue());
	}

	@Test
	public void nestedDialogPutsBackOnlyItsOwnChanges_J22() throws Exception {
		LongVariable variable = new LongVariable(1);
		ModalDialog outer = dialog(true), inner = dialog(true);
		// The outer dialog sets 5, then opens an inner dialog that sets 7 and cancels; the outer
		// OK must leave 5, not the starting 1.
		CompletableFuture<List<String>> answers = Gui.answer((Runnable) () -> variable.setValue(5), (Runnable) () -> {
			// This answer is queued before inner.setVisible, because that call blocks until the
			// inner dialog closes.
			Gui.answer((Runnable) () -> variable.setValue(7), "Cancel");
			inner.setVisible(true);
		}, "OK");
		Gui.run(() -> outer.setVisible(true));
		Gui.await(answers);
		assertEquals(5L, variable.getValue());
	}
}
