/*
 * A long-valued variable confined to the range min..max. Constructors and setters clamp values
 * into that range. validate reports out-of-range input as a code that alert turns into an error
 * message. The bounds are transient.
 */
package xApp;

import javax.swing.JOptionPane;

public class LongVariable extends Variable {

	static final long serialVersionUID = 1L;

	private static final int VALUE_REQUIRED = 1;
	private static final int VALUE_SMALL = 2;
	private static final int VALUE_LARGE = 3;

	private transient long min = Long.MIN_VALUE;
	private transient long max = Long.MAX_VALUE;

	/**
	 * Clamps the value; for example, with the range 1..100, the value 0 becomes 1 and 250 becomes
	 * 100.
	 */
	private long fixValue(long x) {
		if (x < min)
			return min;
		else if (x > max)
			return max;
		else
			return x;
	}

	/**
	 * The other number is truncated by longValue, so a Double of 3.9 is compared as 3.
	 */
	public boolean valueEquals(Object value) {
		if (value instanceof Number) {
			Number num = (Number) value;
			return longValue() == num.longValue();
		}
		return false;
	}

	/**
	 * If min is greater than max, min is lowered to max, so (5, 8, 2) gives the range 2..2 and the
	 * value 2.
	 */
	public LongVariable(long v, long min, long max) {
		if (min > max)
			min = max;
		this.min = min;
		this.max = max;
		value = new Long(fixValue(v));
	}

	public LongVariable(long v) {
		value = new Long(fixValue(v));
	}

	public LongVariable() {
		value = new Long(0);
	}

	public void setValue(long value) {
		super.setValue(new Long(fixValue(value)));
	}

	public void setValue(Object value) {
		setValue(((Number) value).longValue());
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
	 * Returns 0 when the value is acceptable; null gives VALUE_REQUIRED, and a non-Number throws
	 * ClassCastException.
	 */
	public int validate(Object value) {
		if (value == null)
			return VALUE_REQUIRED;
		long val = ((Number) value).longValue();
		if (val < min)
			return VALUE_SMALL;
		if (val > max)
			return VALUE_LARGE;
		return 0;
	}
}
