/*
 * Base list menu that lays out labelled items and draws them with a drop shadow on a black screen.
 * It can also show a centered background, a title, a selection pointer, a busy clock and up to
 * three soft-key captions. Item positions are stored as screen percentages and converted to pixels
 * on each repaint. Navigation and value changes act on the item at selected and skip disabled
 * items. Every state change calls markDirty, and paint draws only while that flag is set and
 * clears it at the end, so callers may invoke paint every frame.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class Menu {
	/**
	 * One font shared by all text the menu draws.
	 */
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Loaded once by the static block; if loading fails it stays null and no menu gets a clock
	 * sprite.
	 */
	public static Image clockImage;

	/**
	 * Number of filled slots in items; the add methods append at this index.
	 */
	private int itemCount;

	public int selected;

	private int focusState;

	/**
	 * Pixel positions derived in paint from the percentage fields that setLayout stores.
	 */
	private int labelX;

	private int labelXPercent;

	private int valueX;

	private int valueXPercent;

	private int listY;

	private int listYPercent;

	/**
	 * Vertical distance in pixels between consecutive visible rows.
	 */
	private int itemSpacing;

	/**
	 * Fixed capacity of ten; clear replaces it with a fresh empty array.
	 */
	private MenuItem[] items;

	public String leftCommand;

	public String centerCommand;

	public String rightCommand;

	public String onText;

	public String offText;

	public String title;

	public Sprite backgroundSprite;

	public Sprite pointer;

	public Sprite clockSprite;

	public LayerManager layers;

	public int pointerFrame;

	public int clockFrame;

	public boolean needsRepaint;

	public boolean exitRequested;

	/**
	 * Title and background are optional, and a null background image creates no sprite. By default
	 * labels start at the left edge, values sit at mid-screen and the list starts at the top, with
	 * rows 10 pixels apart.
	 */
	public Menu(String title, Image bgImage) {
		this.onText = "вкл";
		this.offText = "выкл";
		this.title = title;
		layers = new LayerManager();
		if (bgImage != null) {
			backgroundSprite = new Sprite(bgImage);
			backgroundSprite.setPosition(
					(MainCanvas.width - bgImage.getWidth()) / 2,
					(MainCanvas.height - bgImage.getHeight()) / 2);
		}
		if (clockImage != null) {
			// The clock image is a strip of five equal-width frames.
			clockSprite = new Sprite(clockImage,
					clockImage.getWidth() / 5, clockImage.getHeight());

			clockSprite.setVisible(false);
			clockSprite.setPosition(MainCanvas.width / 2, MainCanvas.height / 2);
			// Appended before any pointer, so LayerManager draws the clock above the pointer.
			layers.append(clockSprite);
		}
		focusState = FOCUS_ON;
		itemCount = 0;
		selected = 0;
		labelXPercent = 0;
		valueXPercent = 50;
		listYPercent = 0;
		itemSpacing = 10;
		items = new MenuItem[10];
		pointerFrame = 0;
		clockFrame = 0;
	}

	/**
	 * Clears the exit request and forces a full repaint when the menu is shown again.
	 */
	public final void activate() {
		exitRequested = false;
		markDirty();
	}

	public final void setPointerImage(Image image, int frameWidth,
			int frameHeight) {
		if (image != null) {
			pointer = new Sprite(image, frameWidth, frameHeight);
			layers.append(pointer);
		}
	}

	/**
	 * Swaps the pointer for the animated clock, or back again, restarting the clock at its first
	 * frame.
	 */
	public final synchronized void setBusy(boolean busy) {
		if (pointer != null)
			pointer.setVisible(!busy);
		if (clockSprite != null) {
			clockSprite.setVisible(busy);
			clockSprite.setFrame(0);
			markDirty();
		}
	}

	/**
	 * Null captions are not drawn.
	 */
	public final void setCommands(String left, String center,
			String right) {
		leftCommand = left;
		rightCommand = right;
		centerCommand = center;
	}

	public final void clear() {
		itemCount = 0;
		selected = 0;
		items = new MenuItem[10];
		markDirty();
	}

	public final void setSelected(int itemNumber) {
		// Out-of-range numbers, including -1, select the first item instead.
		if ((itemNumber < itemCount) & itemNumber > -1) {
			selected = itemNumber;
		} else {
			selected = 0;
		}
		markDirty();
	}

	/**
	 * Any state other than FOCUS_OFF shows the pointer, but paint highlights the selected row only
	 * for FOCUS_ON.
	 */
	public final void setFocusState(int focusState) {
		this.focusState = focusState;
		if (focusState == FOCUS_OFF)
			if (pointer != null) {
				pointer.setVisible(false);
			}
		if (focusState != FOCUS_OFF)
			if (pointer != null) {
				pointer.setVisible(true);
			}
	}

	/**
	 * Changing the selected item's state moves the selection up to the nearest enabled item, which
	 * happens even when the item has just been enabled.
	 */
	public final synchronized void setItemEnabled(int itemNo, boolean enabled) {
		items[itemNo].enabled = enabled;
		if (itemNo == selected) {
			moveUp();
		}
	}

	/**
	 * Percentages of screen width for the label and value columns and of screen height for the
	 * list top, plus row spacing in pixels.
	 */
	public final void setLayout(int labelXPercent, int valueXPercent,
			int listYPercent, int itemSpacing) {
		this.labelXPercent = labelXPercent;
		this.valueXPercent = valueXPercent;
		this.listYPercent = listYPercent;
		this.itemSpacing = itemSpacing;
	}

	/**
	 * Steps backwards with wrap-around until it reaches an enabled item or the starting index. For
	 * example, with three items, item 2 disabled and selected at 0, it visits 2 and stops at 1. If
	 * every item is disabled it returns to the start.
	 */
	public final synchronized void moveUp() {
		if (itemCount != 0) {
			int temp = selected;
			do {
				selected--;
				if (selected < 0) {
					selected = itemCount - 1;
				}
			} while (!items[selected].enabled & temp != selected);
		}
		markDirty();
	}

	/**
	 * Same walk forwards, wrapping from the last item to 0.
	 */
	public final synchronized void moveDown() {
		if (itemCount != 0) {
			int temp = selected;
			do {
				selected++;
				if (selected == itemCount) {
					selected = 0;
				}
			} while (!items[selected].enabled & temp != selected);
		}
		markDirty();
	}

	/**
	 * Callers must keep the total at ten items, the array's capacity, calling clear before
	 * rebuilding.
	 */
	public final void addToggle(String label, boolean checked,
			boolean enabled) {
		items[itemCount] = new MenuItem(this, label, checked, enabled);
		itemCount++;
	}

	public final void addRange(String label, int value, int minValue,
			int maxValue, boolean enabled) {
		items[itemCount] = new MenuItem(this, label, value, minValue,
				maxValue, enabled);
		itemCount++;
	}

	public final void addValue(String label, int value,
			boolean enabled) {
		items[itemCount] = new MenuItem(this, label, value, enabled);
		itemCount++;
	}

	public final void addAction(String label, boolean enabled) {
		items[itemCount] = new MenuItem(this, label, enabled);
		itemCount++;
	}

	/**
	 * Labels are compared by reference, so only the same String instance matches, as identical
	 * literals do; an unmatched label returns the given default.
	 */
	public final boolean getBoolean(String label, boolean checked) {
		for (int i = 0; i < itemCount; i++) {
			if (label == items[i].label) {
				return items[i].checked;
			}
		}
		return checked;
	}

	/**
	 * Same reference lookup, returning the matching item's value.
	 */
	public final int getInt(String label, int value) {
		for (int i = 0; i < itemCount; i++) {
			if (label == items[i].label) {
				return items[i].value;
			}
		}
		return value;
	}

	/**
	 * A toggle flips, a range drops by one but not below minValue, and a choice steps back but not
	 * below index 0. Value and action items only trigger a repaint.
	 */
	public final synchronized void decrementValue() {
		switch (items[selected].type) {
		case MenuItem.TYPE_TOGGLE:
			items[selected].checked = !items[selected].checked;
			break;
		case MenuItem.TYPE_RANGE:
			if (items[selected].minValue < items[selected].value) {
				items[selected].value -= 1;
			}
			break;
		case MenuItem.TYPE_CHOICE:
			if (MenuItem.getChoiceIndex(items[selected]) > 0) {
				MenuItem.decrementChoice(items[selected]);
			}
			break;
		}
		markDirty();
	}

	/**
	 * Mirror of decrementValue: ranges stop at maxValue and choices at the last entry.
	 */
	public final synchronized void incrementValue() {
		switch (items[selected].type) {
		case MenuItem.TYPE_TOGGLE:
			items[selected].checked = !items[selected].checked;
			break;
		case MenuItem.TYPE_RANGE:
			if (items[selected].maxValue > items[selected].value) {
				items[selected].value += 1;
			}
			break;
		case MenuItem.TYPE_CHOICE:
			if (MenuItem.getChoiceIndex(items[selected]) < MenuItem
					.getChoices(items[selected]).length - 1) {
				MenuItem.incrementChoice(items[selected]);
			}
			break;
		}
		markDirty();
	}

	/**
	 * Called once per tick. The pointer advances a frame every fourth call and the clock every
	 * eighth, and each counter resets only when its sprite exists.
	 */
	public final void animate() {
		pointerFrame++;
		clockFrame++;
		if (pointerFrame >= 4) {
			if (pointer != null) {
				pointer.nextFrame();
				pointerFrame = 0;
			}
		}
		if (clockFrame >= 8) {
			if (clockSprite != null) {
				clockSprite.nextFrame();
				clockFrame = 0;
			}
		}
		markDirty();
	}

	public final synchronized void markDirty() {
		needsRepaint = true;
	}

	public final synchronized void clearDirty() {
		needsRepaint = false;
	}

	/**
	 * Example: on a 176 by 208 screen with layout 5, 80, 17, 15, labels start at x 8, values are
	 * centered at x 140 and the first row is at y 35.
	 */
	public final synchronized void paint(Graphics g, int width, int height) {
		if (needsRepaint) {
			listY = height * listYPercent / 100;
			valueX = width * valueXPercent / 100;
			labelX = width * labelXPercent / 100;
			g.setColor(0x000000);
			g.fillRect(0, 0, width, height);
			if (backgroundSprite != null) {
				backgroundSprite.paint(g);
			}
			g.setFont(font);
			g.setColor(MainCanvas.green);
			if (title != null) {
				drawShadowedText(g, title, width / 2, 5, Menu.CENTER);
			}
			// Only enabled items are drawn and advance y, so disabled items leave no gap.
			int y = listY;
			for (int i = 0; i < itemCount; i++) {
				if (items[i] != null) {
					if (items[i].enabled) {
						// The selected row is drawn white, and the pointer and clock are moved
						// beside it, 5 percent of the width from the left edge.
						if (selected == i & focusState == FOCUS_ON) {
							g.setColor(MainCanvas.white);
							if (pointer != null) {
								pointer.setPosition(MainCanvas.width * 5 / 100,
										y + 1);
							}
							if (clockSprite != null) {
								clockSprite.setPosition(
										MainCanvas.width * 5 / 100, y + 1);
							}
						} else {
							g.setColor(MainCanvas.green);
						}

						switch (items[i].type) {
						case MenuItem.TYPE_TOGGLE:
							drawShadowedText(g, items[i].label, labelX, y,
									Menu.LEFT);
							if (items[i].checked) {
								drawShadowedText(g, "<" + onText + ">",
										valueX, y, Menu.CENTER);
							} else {
								drawShadowedText(g, "<" + offText + ">",
										valueX, y, Menu.CENTER);
							}
							break;
						case MenuItem.TYPE_RANGE:
							drawShadowedText(g, items[i].label, labelX, y,
									Menu.LEFT);
							drawShadowedText(g, "<" + items[i].value + ">",
									valueX, y, CENTER);
							break;
						case MenuItem.TYPE_VALUE:
							drawShadowedText(g, items[i].label, labelX, y,
									Menu.LEFT);
							drawShadowedText(g, String.valueOf(items[i].value),
									valueX, y, Menu.CENTER);
							break;
						case MenuItem.TYPE_ACTION:
							drawShadowedText(g, items[i].label, labelX, y,
									CENTER);
							break;
						case MenuItem.TYPE_CHOICE:
							drawShadowedText(g, items[i].label, labelX, y,
									Menu.LEFT);
							drawShadowedText(
									g,
									"<"
											+ MenuItem.getChoices(items[i])[MenuItem
													.getChoiceIndex(items[i])]
											+ ">", valueX, y, Menu.CENTER);
							break;
						}
						y += itemSpacing;
					}
				}
			}

			// Sprites are painted after the rows so the pointer and clock appear over the text.
			layers.paint(g, 0, 0);

			g.setColor(MainCanvas.green);
			// Soft-key captions sit 15 pixels above the bottom edge at 20, 50 and 80 percent of
			// the width.
			if (leftCommand != null) {
				drawShadowedText(g, leftCommand, width * 20 / 100,
						height - 15, Menu.CENTER);
			}
			if (centerCommand != null) {
				drawShadowedText(g, centerCommand, width / 2, height - 15,
						Menu.CENTER);
			}
			if (rightCommand != null) {
				drawShadowedText(g, rightCommand, width * 80 / 100,
						height - 15, Menu.CENTER);
			}
			clearDirty();
		}
	}

	/**
	 * Draws a black copy one pixel up and to the left, then restores the caller's color and draws
	 * the text over it.
	 */
	private void drawShadowedText(Graphics g, String text, int x, int y,
			int anchor) {
		int currentColor = g.getColor();
		g.setColor(0x000000);
		g.drawString(text, x - 1, y - 1, anchor);
		g.setColor(currentColor);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Anchors used by drawShadowedText: top-left or top-centered.
	 */
	public static final int LEFT = Graphics.LEFT | Graphics.TOP;

	public static final int CENTER = Graphics.HCENTER | Graphics.TOP;

	public static final int FOCUS_OFF = 0;

	public static final int FOCUS_ON = 1;

	static {
		try {
			clockImage = Image.createImage("/clock.png");
		} catch (IOException e) {
			System.out.println("Excpt:" + e);
		}
	}
}
