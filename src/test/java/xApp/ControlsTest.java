/*
 * Tests the controls that PartFactory and Connector bind to Variables: entry fields with units and
 * live update, commit on Enter, rejection of bad entries, the check box and radio button, combo
 * boxes, the path field with its Browse button, and the Connector demo. Each test shows its
 * component in a frame with Gui.show, changes the widget or the variable on the event thread with
 * Gui.run, and then checks both sides. Alerts are answered through Gui.answer.
 */
package xApp;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class ControlsTest {
	@Rule public Timeout timeout = Timeout.seconds(60);
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void entryFieldShowsTheValueInItsUnitAndUpdatesLive_J18() throws Exception {
		DoubleVariable length = new DoubleVariable(2.54);
		// The unit size is 2.54, so the stored 2.54 is shown as 2.54 / 2.54 = 1.00 in the field's
		// 0.00 format, and the unit name is the third component.
		JPanel box = PartFactory.createEntryField(null, "Length", 80, new DecimalFormat("0.00"), length,
				new Unit("in", 2.54, null));
		Gui.show(box);
		JTextField field = Gui.find(box, JTextField.class);
		assertEquals("1.00", field.getText());
		assertEquals("in", ((JLabel) box.getComponent(2)).getText());
		// Live update turns a typed 3 into 3 × 2.54 = 7.62 without Enter.
		Gui.run(() -> field.setText("3"));
		assertEquals(7.62, length.doubleValue(), 1e-9);
		Gui.run(() -> {
			try {
				// Inserting a letter after the 3 is refused, so the text stays 3.
				field.getDocument().insertString(1, "a", null);
			} catch (BadLocationException e) {
				throw new RuntimeException(e);
			}
		});
		assertEquals("3", field.getText());

		// 1.2345 / 2.54 = 0.486..., which is shown as 0.49.
		Gui.run(() -> length.setValue(1.2345));
		assertEquals("0.49", field.getText());
		Gui.run(field::postActionEvent);
		// Enter on unchanged text must not store the rounded 0.49 × 2.54; the exact value stays.
		assertEquals(1.2345, length.doubleValue(), 0);
	}

	@Test
	public void enterCommitsAndABadEntryAlertsAndIsPutBack_J18() throws Exception {
		LongVariable count = new LongVariable(3, 0, 100);
		JTextField field = new JTextField();
		// The connector is built directly and live update is turned off, so typing alone leaves
		// the count at 3 until Enter.
		Connector.TextFieldConnector connector = new Connector.TextFieldConnector(field, new DecimalFormat("0"), count, null);
		connector.setLiveUpdate(false);
		Gui.show(field);
		assertEquals("3", field.getText());
		Gui.run(() -> field.setText("42"));
		assertEquals(3L, count.getValue());
		Gui.run(field::postActionEvent);
		assertEquals(42L, count.getValue());

		CompletableFuture<List<String>> answers = Gui.answer("OK", "OK");
		Gui.run(() -> {
			// 150 is over the limit of 100, and empty text on focus loss is refused as missing;
			// both give alerts, and the field goes back to the last accepted value, 42.
			field.setText("150");
			field.postActionEvent();
			field.setText("");
			// focusLost is called directly to act as leaving the field.
			connector.focusLost(null);
		});
		List<String> texts = Gui.await(answers);
		assertTrue(texts.get(0).startsWith("Invalid entry:Too large value entered"));
		assertEquals("Invalid entry:A value is required.\n", texts.get(1));
		assertEquals("42", field.getText());
		assertEquals(42L, count.getValue());
	}

	@Test
	public void checkBoxAndRadioButtonFollowTheirVariables_J19() throws Exception {
		BooleanVariable flag = new BooleanVariable(true);
		LongVariable size = new LongVariable(2);
		JPanel panel = new JPanel();
		panel.add(PartFactory.createCheckBox(null, "Flag", flag));
		// The radio button stands for the value 2L and is selected only while size equals it.
		panel.add(PartFactory.createRadioButton(null, "Two", size, 2L));
		Gui.show(panel);
		JCheckBox box = Gui.find(panel, JCheckBox.class);
		JRadioButton radio = Gui.find(panel, JRadioButton.class);
		assertTrue(box.isSelected());
		assertTrue(radio.isSelected());
		Gui.run(() -> {
			flag.setValue(false);
			size.setValue(1);
		});
		assertFalse(box.isSelected());
		assertFalse(radio.isSelected());
		Gui.run(() -> {
			// Clicking the check box sets the flag back to true, and clicking the radio button
			// stores its value 2L.
			box.doClick();
			radio.doClick();
		});
		assertEquals(true, flag.getValue());
		assertEquals(2L, size.getValue());
	}

	@Test
	public void comboBoxesShowAndSetTheirVariable_J20() throws Exception {
		LongVariable size = new LongVariable(2);
		// The items alternate label and value, Small for 1L and Large for 2L, so the current 2
		// selects Large; an array of odd length throws IllegalArgumentException.
		JPanel panel = PartFactory.createComboBox(null, "Size", size, new Object[] { "Small", 1L, "Large", 2L });
		StringVariable font = new StringVariable("");
		panel.add(PartFactory.createFontComboBox(null, "Font", font));
		Gui.show(panel);
		JComboBox sizes = Gui.find(panel, JComboBox.class);
		assertEquals("Large", sizes.getSelectedItem());
		Gui.run(() -> sizes.setSelectedIndex(0));
		assertEquals(1L, size.getValue());
		Gui.run(() -> size.setValue(2));
		assertEquals(1, sizes.getSelectedIndex());
		assertThrows(IllegalArgumentException.class,
				() -> PartFactory.createComboBox(null, "Odd", size, new Object[] { "Small" }));

		// The font combo box's panel was the last component added to panel.
		JComboBox fonts = Gui.find((JPanel) panel.getComponent(panel.getComponentCount() - 1), JComboBox.class);
		Gui.run(() -> fonts.setSelectedIndex(fonts.getItemCount() - 1));
		assertEquals(fonts.getSelectedItem(), font.getValue());
	}

	@Test
	public void clientComboBoxPaintsItsItemsAndEditKeepsTheSelection_J20() throws Exception {
		StringBuilder log = new StringBuilder();
		// The client model supplies the two items and paints each one itself, logging what it
		// paints.
		PartFactory.ComboBoxModel model = new PartFactory.ComboBoxModel() {
			public void addAllElements(DefaultComboBoxModel items) {
				items.addElement("A");
				items.addElement("B");
			}

			public Dimension getPreferredSize() {
				return new Dimension(60, 16);
			}

			public void paint(Graphics2D g, Component comp, Object value, boolean isSelected, boolean hasFocus) {
				log.append("paint ").append(value).append(' ');
			}
		};
		JComboBox box = PartFactory.createComboBox(model, null, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				log.append("edit ");
			}
		});
		Gui.show(box);
		Gui.run(() -> box.setSelectedItem("B"));
		// Index 3 is past the model's two items, so it is an entry the factory adds; choosing it
		// runs the edit action, and the selection remains B.
		Gui.run(() -> box.setSelectedItem(box.getItemAt(3)));
		assertEquals("B", box.getSelectedItem());
		Gui.run(() -> box.paint(new BufferedImage(100, 30, BufferedImage.TYPE_INT_RGB).getGraphics()));
		// The log must show the edit action, and after it the painting of B.
		assertTrue(log.toString(), log.toString().contains("edit paint B "));
	}

	@Test
	public void browseChoosesAPathIntoTheVariable_J21() throws Exception {
		Gui.app();
		File start = dir.newFolder("start");
		File chosen = new File(start, "pick.txt");
		StringVariable path = new StringVariable(start.getPath());
		JPanel box = PartFactory.createPathEntryField(null, "Path", "Browse...", JFileChooser.FILES_ONLY, path, 200);
		Gui.show(box);
		JTextField field = Gui.find(box, JTextField.class);
		assertEquals(start.getPath(), field.getText());
		// The chooser must open in the variable's current folder, and the chosen absolute path
		// goes into both the variable and the field.
		CompletableFuture<List<String>> answers = Gui.answer(chosen);
		Gui.run(((JButton) Gui.find(box, "Browse..."))::doClick);
		assertTrue(Gui.await(answers).get(0).contains("dir=" + start.getAbsolutePath() + " "));
		assertEquals(chosen.getAbsolutePath(), path.getValue());
		assertEquals(chosen.getAbsolutePath(), field.getText());
	}

	@Test
	public void connectorDemoSharesOneVariable_J27() throws Exception {
		// Runs the demo on the event thread, then finds its frame by title.
		Gui.run(Connector.TextFieldConnector::test);
		Gui.sync();
		JPanel panel = null;
		for (Frame frame : Frame.getFrames())
			if (frame.isShowing() && frame.getTitle().equals("TestWindow..."))
				panel = (JPanel) ((javax.swing.JFrame) frame).getContentPane().getComponent(0);
		JTextField first = (JTextField) panel.getComponent(0), second = (JTextField) panel.getComponent(1);
		JRadioButton radio = (JRadioButton) panel.getComponent(2);
		JCheckBox check = (JCheckBox) panel.getComponent(3);
		// Both fields show one shared variable, with two and three decimals. The radio button sets
		// 88; the check box sets 11, which also clears the radio button.
		assertEquals("77.00", first.getText());
		assertEquals("77.000", second.getText());
		Gui.run(radio::doClick);
		assertEquals("88.00", first.getText());
		assertEquals("88.000", second.getText());
		Gui.run(check::doClick);
		assertEquals("11.000", second.getText());
		assertFalse(radio.isSelected());
		assertTrue(check.isSelected());
		// Hides the demo window so later tests do not find it.
		panel.getTopLevelAncestor().setVisible(false);
	}
}
