/*
 * Keeps Swing widgets in step with Variable objects. A connector registers as change listener on
 * its variables once its component is shown, resized or moved, and unregisters when the component
 * is hidden; on registering it fires stateChanged once so the widget shows the current value.
 * Subclasses override stateChanged to copy the variable into the widget, and they listen to the
 * widget's actions to write back. The text-field subclass runs every edit through a format and
 * uses an updating flag so that its own writes are not echoed back into the field.
 */
package xApp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class Connector implements ChangeListener, ComponentListener {
	
	private boolean connected = false;
	/**
	 * Variables whose changes this connector listens to; the constructor adds the main variable
	 * and add() appends further ones.
	 */
	private LinkedList variables = new LinkedList();
	private Component component;

	protected Variable variable;

	/**
	 * Default reaction forwards the change to the component when the component is itself a
	 * ChangeListener.
	 */
	public void stateChanged(ChangeEvent e) {
		if(component instanceof ChangeListener) {
			((ChangeListener)component).stateChanged(e);
		}
	}

	public Connector(Component component) {
		this.component = component;
		component.addComponentListener(this);
	}

	public Connector(Component component, Variable variable) {
		this.component = component;
		component.addComponentListener(this);
		this.variable = variable;
		if(variable != null)
			variables.add(variable);
	}
	
	public void add(Variable variable) {
		variables.add(variable);
	}
	
	/**
	 * The final stateChanged call pushes the current value into the widget at once, instead of
	 * waiting for the next change.
	 */
	protected void connect() {
		connected = true;
		ListIterator i = variables.listIterator();
		while(i.hasNext())
			((Variable)i.next()).addChangeListener(this);
		stateChanged(new ChangeEvent(this));
	}

	protected void disconnect() {
		connected = false;
		ListIterator i = variables.listIterator();
		while(i.hasNext())
			((Variable)i.next()).removeChangeListener(this);
	}

	public void componentHidden(ComponentEvent e) {
		if(connected) {
			connected = false;
			disconnect();
		}
	}

	/**
	 * Whichever of shown, resized or moved comes first connects; the flag keeps the connector from
	 * registering twice on the same variables.
	 */
	public void componentShown(ComponentEvent e) {
		if(!connected) {
			connected = true;
			connect();
		}
	}

	public void componentResized(ComponentEvent e) {
		if(!connected) {
			connected = true;
			connect();
		}
	}

	public void componentMoved(ComponentEvent e) {
		if(!connected) {
			connected = true;
			connect();
		}
	}

	public static class TextFieldConnector extends Connector implements ChangeListener, FocusListener, ActionListener {

		private JTextField field;
		private Format format;
		private PlainDocument document;
		
		private static class ValidatorDocument extends PlainDocument {

			private final TextFieldConnector connector;

			/**
			 * Builds the text the edit would produce and parses it from position 0. If parsing
			 * succeeds but stops before the end, the edit is dropped with a beep. Example with
			 * format 0.00: typing a after 12 gives 12a, parsing stops at index 2 of 3, so it is
			 * rejected. Text that does not parse at all yields null and is accepted. Accepted
			 * edits then call fieldChanged.
			 */
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {

				String currentText = getText(0, getLength());
				String beforeOffset = currentText.substring(0, offs);
				String afterOffset = currentText.substring(offs, currentText.length());
				String proposedResult = beforeOffset + str + afterOffset;
				try {
					ParsePosition parseposition = new ParsePosition(0);
					Object value = connector.format.parseObject(proposedResult, parseposition);
					if ((value != null) && (parseposition.getIndex() < proposedResult.length()))
						throw new ParseException(proposedResult, parseposition.getIndex());
					super.insertString(offs, str, a);
					connector.fieldChanged();
				} catch (ParseException e) {
					Toolkit.getDefaultToolkit().beep();
				}

			}

			/**
			 * Same check as insertString, applied to the text that remains after removing len
			 * characters at offs.
			 */
			public void remove(int offs, int len) throws BadLocationException {

				String currentText = getText(0, getLength());
				String beforeOffset = currentText.substring(0, offs);
				String afterOffset = currentText.substring(offs + len, currentText.length());
				String proposedResult = beforeOffset + afterOffset;
				try {
					ParsePosition parseposition = new ParsePosition(0);
					Object value = connector.format.parseObject(proposedResult, parseposition);
					if ((value != null) && (parseposition.getIndex() < proposedResult.length()))
						throw new ParseException(proposedResult, parseposition.getIndex());
					super.remove(offs, len);
					connector.fieldChanged();
				} catch (ParseException e) {
					Toolkit.getDefaultToolkit().beep();
				}

			}

			ValidatorDocument(TextFieldConnector connector) {
				this.connector = connector;
			}
		};

		/**
		 * True while this connector writes the variable or the field, so the callbacks that result
		 * do not feed the value back.
		 */
		private boolean updating = false;

		private boolean valueChanged = false;
		private boolean liveUpdate = true;
		/**
		 * False while the field holds edits not yet committed to the variable.
		 */
		private boolean valueUpdated = true;
		private Unit unit;

		/**
		 * For double variables with a unit, shows the stored value divided by the unit size; with
		 * size 10, a stored 25.0 appears as 2.5.
		 */
		private Object getVariableValue() {
			Object value = super.variable.getValue();
			if(super.variable instanceof DoubleVariable && unit != null)
				value = new Double(((Double)value).doubleValue() / unit.getSize());
			return value;
		}

		/**
		 * Inverse of getVariableValue: with unit size 10, an entered 2.5 is stored as 25.0.
		 */
		private void setVariableValue(Object value) {
			if(super.variable instanceof DoubleVariable && unit != null) {
				double val = 77;
				if(value instanceof Number)
					val = ((Number)value).doubleValue();
				value = new Double(val * unit.getSize());
			}
			super.variable.setValue(value);
		}

		public void setLiveUpdate(boolean setit) {
			liveUpdate = setit;
		}

		public void stateChanged(ChangeEvent e) {
			if(updating)
				return;
			variableToDocument();
		}

		/**
		 * The format comes from the explicit argument, else from the unit, else from a string
		 * format made by PartFactory. The field's document is replaced so that every edit passes
		 * through the validator.
		 */
		public TextFieldConnector(JTextField field, Format format, Variable variable, Unit unit) {
			super(field, variable);
			this.field = field;
			this.unit = unit;

			if(unit != null)
				this.format = unit.getFormat();
			if(format != null)
				this.format = format;
			
			if(this.format == null)
				this.format = PartFactory.createStringFormat();

			field.addFocusListener(this);
			field.addActionListener(this);

			document = new ValidatorDocument(this);

			field.setDocument(document);
		}

		/**
		 * Commits pending text. Unparseable text becomes null before validation. A nonzero
		 * validation code is shown through the variable, the field is reset to the stored value
		 * and refocused, and false is returned. With nothing pending, the method returns true.
		 */
		public boolean updateVariable() {
			if(!valueUpdated) {
				Object value = parseValue();
				if(value == "")
					value = null;
				int valid = super.variable.validate(value);
				if(valid != 0) {
					valueUpdated = true;
					super.variable.alert(valid);
					variableToDocument();
					field.requestFocus();
					return false;
				}
				// Keeps this connector's own stateChanged from rewriting the field while its edit
				// is being stored.
				updating = true;
				setVariableValue(value);
				updating = false;
			}
			return true;
		}

		/**
		 * Enter commits the text, reformats it from the variable and selects it for the next
		 * entry.
		 */
		public void actionPerformed(ActionEvent e) {
			updateVariable();
			variableToDocument();
			field.selectAll();
		}

		public void focusGained(FocusEvent e) {
			field.selectAll();
		}

		/**
		 * Leaving the field commits pending text and then reformats it, even when the commit was
		 * rejected.
		 */
		public void focusLost(FocusEvent e) {
			updateVariable();
			variableToDocument();
		}

		private void fieldAboutToChange() {
		}

		private void fieldChanged() {
			valueUpdated = false;
			// With live update, each accepted edit that validates is written at once. Otherwise
			// valueUpdated stays false and the value is committed on Enter or loss of focus.
			// The text put in by variableToDocument is not written back.
			if(liveUpdate && !updating) {
				Object value = parseValue();
				if(value == "")
					return;
				if(super.variable.validate(value) == 0) {
					updating = true;
					setVariableValue(value);
					updating = false;
					valueUpdated = true;
				}
			}
		}

		/**
		 * Replaces the whole text with the formatted value. The replacement goes through the
		 * validator, and updating stops fieldChanged from writing it back; afterwards the field
		 * counts as in sync.
		 */
		private void variableToDocument() {
			if(super.variable != null && format != null) {
				String text = format.format(getVariableValue());
				updating = true;
				try {
					document.remove(0, document.getLength());
					document.insertString(0, text, null);
				} catch(BadLocationException e) {
				}
				updating = false;
				valueUpdated = true;
			}
		}

		/**
		 * Returns null if the text cannot be read, and an empty string as a marker when the text
		 * does not parse, so callers can tell that case apart from a parsed value.
		 */
		private Object parseValue() {
			try {
				String text = document.getText(0, document.getLength());
				Object value = format.parseObject(text);
				return value;
			} catch(BadLocationException e) {
				return null;
			} catch(ParseException e) {
				return "";
			}
		}

		protected void connect() {
			super.connect();
		}

		protected void disconnect() {
			super.disconnect();
		}

		/**
		 * Demo window with two text fields using different decimal formats, a radio button and a
		 * check box, all bound to one LongVariable, so a change through any of them shows in the
		 * others.
		 */
		public static void test() {
			JFrame frame = new JFrame("TestWindow...");
			frame.addWindowListener(
					new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
							frame.setVisible(false);
						}
					}
			);

			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

			Container pane = frame.getContentPane();

			pane.add(panel);

			Variable variable1 = new LongVariable(77);

			JTextField field1 = new JTextField();
			new TextFieldConnector(field1, new DecimalFormat("0.00"), variable1, null);
			panel.add(field1);

			JTextField field2 = new JTextField();
			new TextFieldConnector(field2, new DecimalFormat("0.000"), variable1, null);
			panel.add(field2);

			AbstractButton button1 = new JRadioButton("Value 88");
			new RadioButtonConnector(button1, variable1, new Integer(88));
			button1.setEnabled(true);
			panel.add(button1);

			JToggleButton button2 = new JCheckBox("Value 11 or 12"); 
			new CheckBoxConnector(button2, variable1, new Integer(11), new Integer(12));
			button2.setEnabled(true);
			panel.add(button2);

			frame.pack();
			frame.setVisible(true);
		}
	}

	/**
	 * Selects the button exactly when the variable equals its value; clicking stores that value.
	 */
	static public class RadioButtonConnector extends Connector implements ActionListener {

		private AbstractButton button;
		private Object value;

		public RadioButtonConnector(AbstractButton button, Variable variable, Object value) {
			super(button, variable);
			this.button = button;
			this.value = value;
			button.addActionListener(this);
		}

		public void stateChanged(ChangeEvent e) {
			button.setSelected(variable.valueEquals(value));
		}
		
		public void actionPerformed(ActionEvent e) {
			variable.setValue(value);
		}

	}

	/**
	 * Clicking stores onValue unless the variable already holds it, in which case it stores
	 * offValue. Example with 11 and 12: from 77 a click stores 11 and the next click stores 12;
	 * the box shows checked only for 11.
	 */
	static public class CheckBoxConnector extends Connector implements ActionListener {

		private Object onValue;
		private Object offValue;
		private JToggleButton button;
		
		public CheckBoxConnector(JToggleButton button, Variable variable, Object onValue, Object offValue) {
			super(button, variable);
			this.onValue = onValue;
			this.offValue = offValue;
			this.button = button;
			button.addActionListener(this);
		}

		public void stateChanged(ChangeEvent e) {
			button.setSelected(variable.valueEquals(onValue));
		}

		public void actionPerformed(ActionEvent e) {
			boolean turnOn = !variable.valueEquals(onValue);
			if(turnOn)
				variable.setValue(onValue);
			else
				variable.setValue(offValue);
		}

	}

	/**
	 * values[i] is the variable value for combo item i. stateChanged selects the first index whose
	 * value matches and leaves the selection unchanged when none does; actionPerformed maps the
	 * selected index back to its value.
	 */
	static public class ComboBoxConnector extends Connector implements ActionListener {
		
		private Object[] values;
		private JComboBox combobox;
		
		public ComboBoxConnector(JComboBox combobox, Variable variable, Object[] values) {
			super(combobox, variable);
			this.values = values;
			this.combobox = combobox;
			combobox.addActionListener(this);
		}

		public void stateChanged(ChangeEvent e) {
			for(int i = 0; i < values.length; i++) {
				if(super.variable.valueEquals(values[i])) {
					combobox.setSelectedIndex(i);
					return;
				}
			}
		}

		public void actionPerformed(ActionEvent e) {
			Object value = values[combobox.getSelectedIndex()];
			super.variable.setValue(value);
		}

	}

}
