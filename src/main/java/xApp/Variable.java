package xApp;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A value that controls are bound to. Listeners are told when setValue changes it; while a
 * ModalDialog is shown, the old value is first handed to that dialog so Cancel can put it back.
 */
public class Variable implements Serializable {

	static final long serialVersionUID = 1L;

	protected Object value;
	private transient Vector listeners = new Vector();

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		if (valueEquals(value))
			return;
		ModalDialog dialog = ModalDialog.getTopModalDialog();
		if (dialog != null)
			dialog.saveVariableValue(this, this.value);
		this.value = value;
		ChangeEvent event = new ChangeEvent(this);
		Object[] targets = listeners.toArray();
		for (int i = 0; i < targets.length; i++)
			((ChangeListener) targets[i]).stateChanged(event);
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.addElement(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Returns 0 for an acceptable value, otherwise a code for alert.
	 */
	public int validate(Object value) {
		return 0;
	}

	public void alert(int cause) {
	}

	public boolean valueEquals(Object value) {
		return this.value == null ? value == null : this.value.equals(value);
	}

	public double doubleValue() {
		return ((Number) value).doubleValue();
	}

	public long longValue() {
		return ((Number) value).longValue();
	}
}
