/*
 * Data holder for one menu row; the chosen constructor fixes the type, and Menu reads and changes
 * the public fields directly.
 */
package unnamed;

public final class MenuItem {
	public int type;

	public boolean enabled;

	public String label;

	public boolean checked;

	public int value;

	/**
	 * A choice row shows choices[choiceIndex]; Menu keeps the index within the array bounds when
	 * stepping.
	 */
	private String[] choices;

	private int choiceIndex;

	public int minValue;

	public int maxValue;

	public MenuItem(Menu menu, String label, boolean checked,
			boolean enabled) {
		type = TYPE_TOGGLE;
		this.label = label;
		this.checked = checked;
		this.enabled = enabled;
	}

	public MenuItem(Menu menu, String label, int value,
			int minValue, int maxValue, boolean enabled) {
		type = TYPE_RANGE;
		this.label = label;
		this.value = value;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.enabled = enabled;
	}

	public MenuItem(Menu menu, String label, int value,
			boolean enabled) {
		type = TYPE_VALUE;
		this.label = label;
		this.value = value;
		this.enabled = enabled;
	}

	public MenuItem(Menu menu, String label, boolean enabled) {
		type = TYPE_ACTION;
		this.label = label;
		this.enabled = enabled;
	}

	public static final int getChoiceIndex(MenuItem item) {
		return item.choiceIndex;
	}

	/**
	 * Postfix operators, so these return the index as it was before the change.
	 */
	public static final int decrementChoice(MenuItem item) {
		return item.choiceIndex--;
	}

	public static final String[] getChoices(MenuItem item) {
		return item.choices;
	}

	public static final int incrementChoice(MenuItem item) {
		return item.choiceIndex++;
	}

	/**
	 * Item types that Menu switches on to decide how a row is drawn and edited.
	 */
	public static final int TYPE_TOGGLE = 1;

	public static final int TYPE_RANGE = 2;

	public static final int TYPE_VALUE = 3;

	public static final int TYPE_ACTION = 4;

	public static final int TYPE_CHOICE = 5;
}
