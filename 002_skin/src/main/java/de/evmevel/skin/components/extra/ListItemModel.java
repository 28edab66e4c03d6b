package de.evmevel.skin.components.extra;

/**
 * One item of a list: the text the user sees and the value the engine gets.
 */
public class ListItemModel {

	/**
	 * Only the input value takes part in toString, so items with equal input values look the same
	 * to a cell editor.
	 */
	private String screenValue;
	private String inputValue;

	public ListItemModel(String screenValue, String inputValue) {
		this.screenValue = screenValue;
		this.inputValue = inputValue;
	}

	public String getScreenValue() {
		return screenValue;
	}

	public String getInputValue() {
		return inputValue;
	}

	/** The input value, which is what a combo box cell editor compares. */
	public String toString() {
		return inputValue;
	}
}
