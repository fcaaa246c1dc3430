package xApp;

import java.text.Format;

/**
 * A unit an entry field shows its value in: the field shows the stored value divided by size,
 * with the unit's format, and the name after it.
 */
public class Unit {
	private String name;
	private double size;
	private Format format;

	public Unit(String name, double size, Format format) {
		this.name = name;
		this.size = size;
		this.format = format;
	}

	public String getName() {
		return name;
	}

	public double getSize() {
		return size;
	}

	public Format getFormat() {
		return format;
	}
}
