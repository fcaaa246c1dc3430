/*
 * Variable holding a Boolean, false by default; the Object setter unboxes and goes through the
 * boolean setter, and validate accepts every value.
 */
package xApp;

public class BooleanVariable extends Variable {
	static final long serialVersionUID = 1L;

	public BooleanVariable(boolean value) {
		this.value = new Boolean(value);
	}

	public BooleanVariable() {
		this.value = new Boolean(false);
	}
	
	public void setValue(boolean value) {
		super.setValue(new Boolean(value));
	}

	public void setValue(Object value) {
		setValue(((Boolean)value).booleanValue());
	}

	public int validate(Object value) {
		return 0;
	}
}
