/*
 * A modal dialog in which OK keeps, and every other outcome undoes, the variable changes made
 * while it was shown. Showing it pushes it onto a static chain of open dialogs, each remembering
 * the one before, and starts an empty table of saved values. Hiding it pops the chain and writes
 * the saved values back unless returnValue is OK_OPTION. The static helpers build centred button
 * rows for OK and Cancel.
 */
package xApp;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ModalDialog extends JDialog {

	private boolean DEBUG_VARIABLES = false;

	/**
	 * Set to CLOSED_OPTION each time the dialog is shown, until a button sets it: OK sets OK_OPTION
	 * and Cancel sets CANCEL_OPTION.
	 */
	int returnValue = JOptionPane.CLOSED_OPTION;

	/**
	 * The dialog shown most recently; getTopModalDialog exposes it.
	 */
	private static ModalDialog topModalDialog = null;
	/**
	 * The dialog that was on top before this one opened, put back when this one hides.
	 */
	private ModalDialog savedDialog;
	private Hashtable savedVariables;

	public int getReturnValue() {
		return returnValue;
	}

	public ModalDialog(Frame frame, String title) {
		super(frame, title, true);
		returnValue = JOptionPane.CLOSED_OPTION;
	}

	/**
	 * Writes each saved value back through setValue, so a numeric variable clamps it again.
	 */
	private void restoreVariables() {
		for (Enumeration e=savedVariables.keys(); e.hasMoreElements();) {
			Variable variable = (Variable)e.nextElement();
			Object value = savedVariables.get(variable);
			if (DEBUG_VARIABLES)
				System.out.println("restore variable=" + variable.toString() + " value=" + value.toString());
			variable.setValue(value);
		}
	}

	public void setVisible(boolean visible) {
		// The guard keeps repeated show or hide calls from pushing the chain twice or restoring
		// twice. super.setVisible runs in every case, and for a modal dialog showing blocks until
		// it is hidden, so returnValue is final when that call returns.
		if (isVisible() != visible) {
			if (visible) {
				savedDialog = topModalDialog;
				topModalDialog = this;
				savedVariables = new Hashtable();
				returnValue = JOptionPane.CLOSED_OPTION;
			}
			else {
				topModalDialog = savedDialog;
				// anything but OK undoes the changes made while the dialog was shown
				if (returnValue != JOptionPane.OK_OPTION)
					restoreVariables();
				savedVariables = null;
			}
		}
		super.setVisible(visible);
	}

	/**
	 * Keeps only the first value for each variable, so a restore returns to the state when the
	 * dialog opened. It needs the dialog to be shown, because savedVariables is null otherwise.
	 */
	void saveVariableValue(Variable variable, Object value) {
		if (savedVariables.containsKey(variable))
			return;
		savedVariables.put(variable, value);
		if (DEBUG_VARIABLES)
			System.out.println("save variable=" + variable.toString() + " value=" + value.toString());
	}

	static ModalDialog getTopModalDialog() {
		return topModalDialog;
	}

	public static JPanel createOkCancelPanel(ModalDialog dialog) {
		JPanel okbox = PartFactory.createHorizontalBox();
		okbox.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		okbox.add(Box.createHorizontalGlue());
		JButton ok = new JButton(new OkAction(dialog, "OK"));
		okbox.add(ok);
		okbox.add(Box.createRigidArea(new Dimension(8, 8)));
		JButton cancel = new JButton(new CancelAction(dialog, "Cancel"));
		okbox.add(cancel);
		okbox.add(Box.createHorizontalGlue());

		// Caps the maximum height at the preferred height, so a layout that honours maximum sizes
		// cannot stretch the button row taller than its buttons.
		Dimension ps = okbox.getPreferredSize();
		Dimension ms = okbox.getMaximumSize();
		ms.height = ps.height;
		okbox.setMaximumSize(ms);

		return okbox;
	}

	public static JPanel createOkPanel(ModalDialog dialog) {
		JPanel okbox = PartFactory.createHorizontalBox();
		okbox.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		okbox.add(Box.createHorizontalGlue());
		JButton ok = new JButton(new OkPanelAction(dialog, "OK"));
		okbox.add(ok);
		okbox.add(Box.createHorizontalGlue());

		Dimension ps = okbox.getPreferredSize();
		Dimension ms = okbox.getMaximumSize();
		ms.height = ps.height;
		okbox.setMaximumSize(ms);

		return okbox;
	}

}
