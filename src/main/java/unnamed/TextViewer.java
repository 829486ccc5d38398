package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Pages UTF-8 text from a resource onto the canvas, wrapping at screen width and showing up and
 * down arrows when text lies above or below the visible page.
 */
public class TextViewer {

	private InputStream input;
	private InputStreamReader reader;
	public boolean exitRequested;
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private String leftLabel;
	private String centerLabel;
	private String rightLabel;
	private String title;
	private char text[];
	public boolean needsRedraw;
	private int tickCount;
	private int pageOffset;
	private boolean hasMoreBelow;
	private int textLength;
	private int lineStart;
	private int lineLength;
	private int lineCount;
	private int lineY;
	private int startY;
	private int lastLineY;
	private int lineHeight;
	public Sprite upArrow;
	public Sprite downArrow;
	public Sprite backgroundSprite;
	public LayerManager layers;
	public static Image arrowImage;

	static{
		try {
			arrowImage = Image.createImage("/arrows.png");
		} catch (IOException e) {
			System.out.println("Excpt:" + e);
		}
	}
	public TextViewer(String title, Image background) {
		this.title = title;
		pageOffset = 0;
		hasMoreBelow = false;
		startY = 25;	
		layers = new LayerManager();
		if(arrowImage != null){
			// The arrow image holds two frames side by side: frame 0 is the up arrow and frame 1
			// the down arrow.
			downArrow = new Sprite(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight());
			layers.append(downArrow);
			downArrow.setPosition(MainCanvas.width / 2 - 16, MainCanvas.height - 16);
			downArrow.setFrame(1);
			upArrow = new Sprite(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight());
			layers.append(upArrow);
			upArrow.setPosition(MainCanvas.width / 2 + 1, MainCanvas.height - 16);
			upArrow.setFrame(0);
			upArrow.setVisible(false);		
		}		
		if(background != null){
			backgroundSprite = new Sprite(background);
			backgroundSprite.setPosition((MainCanvas.width - background.getWidth()) / 2, (MainCanvas.height - background.getHeight()) / 2);
		}
	}

	/**
	 * Returns the number of chars read, or 0 for a null path or an empty resource. The buffer is
	 * sized by available bytes, and UTF-8 never yields more chars than bytes, so it holds the
	 * whole text. textLength may end up below text.length.
	 */
	public final int loadText(String path) {
		if (path == null) {
			return 0;
		}
		int i = 0;
		int c;
		input = getClass().getResourceAsStream(path);
		try {
			reader = new InputStreamReader(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		try {
			i = input.available();
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		if (i == 0) {
			closeText();
			return 0;
		}
		text = new char[i];
		textLength = 0;
		i = 0;
		try {
			for (; i < text.length && ((c = reader.read()) != -1); i++) {
				text[i] = (char) c;
				textLength++;
			}
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		} finally {
			closeText();
		}
		return textLength;
	}

	/**
	 * Closes the reader, and with it the resource stream, once loadText is done with them.
	 */
	private void closeText() {
		try {
			reader.close();
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns how many chars the line starting at p1 takes, counting a closing '\n' or the space
	 * it breaks after; returns 0 when p1 is outside the text. Once the width passes
	 * MainCanvas.width - 1, the line is cut back to its last space, or, with no space in it, cut
	 * before the char that overflowed, keeping at least one char.
	 */
	private int measureLine(int p1) {
		int pEnd = 0;
		if (p1 < textLength && p1 >= 0) {
			int width = 0;
			for (pEnd = p1; pEnd < textLength; pEnd++) {
				width += font.charWidth(text[pEnd]);
				if (MainCanvas.width - 1 < width) {
					int pOver = pEnd;
					//підшукуємо останній символ пробіл з кінця лінії
					while (pEnd >= p1 && text[pEnd] != ' ') {
						pEnd--;
					}
					return pEnd < p1 ? Math.max(pOver - p1, 1) : pEnd + 1 - p1;
				}
				if (text[pEnd] == '\n') {
					return pEnd + 1 - p1;
				}
			}
			pEnd -= p1;
		}
		return pEnd;
	}

	/**
	 * Walks lines from the start of the text and returns the start of the line just before p1, or
	 * 0 when p1 is 0. p1 must be a line start as measured by measureLine.
	 */
	private int findLineStart(int p1) {
		int p2 = 0;
		for (int p3 = 0; p3 != p1;) {
			p2 = p3;
			p3 += measureLine(p3);
		}
		return p2;
	}

	public final synchronized void scrollUp() {
		// Scrolls back by exactly one line.
		pageOffset = findLineStart(pageOffset);
		requestRedraw();
	}

	public final synchronized void scrollDown() {
		// Moves only when the last paint found text that did not fit, so the offset never passes
		// the last page.
		if (hasMoreBelow) {
			pageOffset += measureLine(pageOffset);
		}
		requestRedraw();
	}

	public final void setLabels(String left, String center, String right) {
		leftLabel = left;
		rightLabel = right;
		centerLabel = center;
	}

	public final void reset() {
		exitRequested = false;
		requestRedraw();
	}

	/**
	 * Requests a redraw on every fourth call.
	 */
	public final void tick() {
		tickCount++;
		if (tickCount >= 4) {
			tickCount = 0;
			requestRedraw();
		}
	}

	public final synchronized void requestRedraw() {
		needsRedraw = true;
	}

	public final synchronized void clearRedraw() {
		needsRedraw = false;
	}

	/**
	 * Draws only when a redraw was requested and clears the flag afterwards. The loop runs while
	 * lines are drawn: lineCount grows with each drawn line, so an empty line at the end of the
	 * text stops it.
	 */
	public final synchronized void paintPage(Graphics graphics, int width,
			int height) {
		if(!needsRedraw){
			return;
		}
		lineStart = pageOffset;
		lineLength = 0;
		lineCount = 1;
		lineY = startY;
		lastLineY = startY;
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(MainCanvas.green);
		graphics.setFont(font);
		lineHeight = font.getHeight();
		if (backgroundSprite != null) {
			backgroundSprite.paint(graphics);
		}
		// Рисуем заголовок если он есть
		if (title != null) {
			drawShadowedText(graphics, title, width / 2, 5, Graphics.HCENTER | Graphics.TOP);
		}
		graphics.setColor(MainCanvas.green);
		// рисуем построчно текст
		for (int j = 0; j < lineCount; j++) {
			// Each line is drawn at the previous y, so the first line sits at startY = 25 and the
			// rest follow lineHeight apart.
			lineY += lineHeight;
			// Stops above the label row, leaving lineHeight + 5 pixels free at the bottom.
			if (lineY > MainCanvas.height - lineHeight - 5) {
				// конец страницы; text is below only if some is left
				hasMoreBelow = lineStart < textLength;
				break;
			}
			hasMoreBelow = false;
			lineLength = measureLine(lineStart);
			if (lineLength != 0 && textLength != 0
					&& lineStart + lineLength <= textLength) {
				drawShadowedChars(graphics, text, lineStart, lineLength,
						MainCanvas.width / 2, lastLineY, Graphics.HCENTER | Graphics.TOP);
				lineCount++;				
			}
			lineStart += lineLength;
			lastLineY = lineY;
		}
		graphics.setColor(MainCanvas.green);
		// рисуем заголовки
		if (leftLabel != null) {
			drawShadowedText(graphics, leftLabel, width * 20 / 100,
				height - 15, Graphics.HCENTER | Graphics.TOP);
		}
		// дополнительный заголовок
		if (centerLabel != null) {
			drawShadowedText(graphics, centerLabel, width / 2, height - 15,
				Graphics.HCENTER | Graphics.TOP);
		}
		// нижний заголовок
		if (rightLabel != null) {
			drawShadowedText(graphics, rightLabel, width * 80 / 100,
				height - 15, Graphics.HCENTER | Graphics.TOP);
		}		
		// The arrow sprites are null when arrows.png did not load.
		if (upArrow != null) {
			if (pageOffset != 0) {
				upArrow.setVisible(true); //есть текст вверху		
			} else {
				upArrow.setVisible(false);
			}
			if (hasMoreBelow) {
				downArrow.setVisible(true); // есть текст внизу
			} else {
				downArrow.setVisible(false);
			}
		}
		if (upArrow != null || downArrow != null) {
			layers.paint(graphics, 0, 0);
		}		
		clearRedraw();
	}

	/**
	 * Скроит соответствующие строки с тенью
	 * 
	 * @param s
	 *            Шаблон строки для отрисовки
	 * @param x
	 *            Координата до которой рисуем по оси Х (смотря по якорю)
	 * @param y
	 *            Координата вывода по оси Y
	 * @param anchor
	 *            Константы якоря
	 */

	private void drawShadowedText(Graphics graphics, String s, int x, int y,
			int anchor) {
		// The black copy, one pixel up and left, is drawn first so the colored text lands on top;
		// the caller's color is then restored.
		int i = graphics.getColor();
		graphics.setColor(0);
		graphics.drawString(s, x - 1, y - 1, anchor);
		graphics.setColor(i);
		graphics.drawString(s, x, y, anchor);
	}

	/**
	 * Скроит соответствующие чары с тенью
	 * 
	 * @param chars
	 *            Массив чар
	 * @param offset
	 *            Значение отступа
	 * @param length
	 *            Длина
	 * @param x
	 *            Координата до которой рисуем по оси Х (смотря по якорю)
	 * @param y
	 *            Координата вывода по оси Y
	 * @param anchor
	 *            Константы якоря
	 */
	private void drawShadowedChars(Graphics graphics, char chars[], int offset,
			int length, int x, int y, int anchor) {
		int i = graphics.getColor();
		graphics.setColor(0);
		graphics.drawChars(chars, offset, length, x - 1, y - 1, anchor);
		graphics.setColor(i);
		graphics.drawChars(chars, offset, length, x, y, anchor);
	}

}
