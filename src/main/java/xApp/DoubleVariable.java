/*
 * A double-valued variable confined to the range min..max. Constructors and setters clamp every
 * value into that range. validate classifies an input without changing anything, and alert shows
 * the error message for the code it returns. The bounds are transient, so they are not serialized
 * along with the value.
 */
package xApp;

import java.text.Format;
import java.text.NumberFormat;

import javax.swing.JOptionPane;

public class DoubleVariable extends Variable {

	static final long serialVersionUID = 1L;

	private static final int VALUE_REQUIRED = 1;
	private static final int VALUE_SMALL = 2;
	private static final int VALUE_LARGE = 3;

	private transient Format format = NumberFormat.getInstance();
	private transient double min = -Double.MAX_VALUE;
	private transient double max = Double.MAX_VALUE;

	/**
	 * Clamps the value into the range. For example, with min 0 and max 10, the value -3 becomes 0
	 * and 12 becomes 10.
	 */
	private double fixValue(double x) {
		if (x < min)
			return min;
		else if (x > max)
			return max;
		else
			return x;
	}

	public boolean valueEquals(Object value) {
		if (value instanceof Number) {
			Number num = (Number) value;
			return doubleValue() == num.doubleValue();
		}
		return false;
	}

	/**
	 * If min is greater than max, min is lowered to max, which leaves one allowed value. For
	 * example, (5, 8, 2) gives the range 2..2 and the value 2.
	 */
	public DoubleVariable(double v, double min, double max) {
		if (min > max)
			min = max;
		this.min = min;
		this.max = max;
		value = new Double(fixValue(v));
	}

	public DoubleVariable(double v) {
		value = new Double(fixValue(v));
	}

	public DoubleVariable() {
		value = new Double(0);
	}

	public void setValue(double value) {
		super.setValue(new Double(fixValue(value)));
	}

	/**
	 * The argument must be a Number; anything else throws ClassCastException before clamping.
	 */
	public void setValue(Object value) {
		setValue(((Number) value).doubleValue());
	}

	public void alert(int cause) {
		if (cause == VALUE_SMALL)
			JOptionPane.showMessageDialog(null, "Too small value entered,\n" + "minimum allowed is " + min + ".", "Invalid entry",
					JOptionPane.ERROR_MESSAGE);
		if (cause == VALUE_LARGE)
			JOptionPane.showMessageDialog(null, "Too large value entered,\n" + "maximum allowed is " + max + ".", "Invalid entry",
					JOptionPane.ERROR_MESSAGE);
		if (cause == VALUE_REQUIRED)
			JOptionPane.showMessageDialog(null, "A value is required.", "Invalid entry", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns 0 for a value inside the range, or else a code that alert understands. null gives
	 * VALUE_REQUIRED, and a non-Number throws ClassCastException.
	 */
	public int validate(Object value) {
		if (value == null)
			return VALUE_REQUIRED;
		double val = ((Number) value).doubleValue();
		if (val < min)
			return VALUE_SMALL;
		if (val > max)
			return VALUE_LARGE;
		return 0;
	}
}
