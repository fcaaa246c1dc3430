/*
 * A Variable holding a String, starting with the given text or with an empty string.
 */
package xApp;

public class StringVariable extends Variable {
	static final long serialVersionUID = 1L;

	public StringVariable(String value) {
		this.value = value;
	}

	public StringVariable() {
		this.value = "";
	}
}
