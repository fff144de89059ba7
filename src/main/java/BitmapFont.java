import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Glyph slots run 0-9 as 0..9 and A-Z as 10..35. With lowercase, a-z take 36..61. The extra chars
 * come next, and one final slot is the fallback for unmapped characters.
 */
public class BitmapFont {
	private Image fontImage;
	private int letterOffset = 0;
	private byte cellWidth, cellHeight, charSpacing, lineSpacing;
	private String extraChars;
	private byte[] glyphWidths;

	// The image is assumed to be a table of glyphs where all rows are the same
	// height and all columns are the same width. If there are punctuation
	// symbols as well (beyond 0-9, A-Z), the last argument "extraChars"
	// holds all the additional (1 byte) characters in this font.
	// Every glyph starts out with the cell width.
	public BitmapFont(String source, byte cellWidth, byte cellHeight, byte charSpacing, byte lineSpacing, boolean lowercase, String extraChars) {
		try {
			fontImage = Image.createImage(source);
			this.cellWidth = cellWidth;
			this.cellHeight = cellHeight;
			this.charSpacing = charSpacing;
			this.lineSpacing = lineSpacing;

			if (lowercase) {
				letterOffset = 26; // a-z follow 0-9 and A-Z, before the extra chars
			}
			this.extraChars = extraChars;
			// The trailing +1 is the fallback slot drawGlyphs uses for unknown characters. For
			// example, lowercase with three extra chars gives 36+26+3+1 = 66 entries.
			glyphWidths = new byte[36 + letterOffset + extraChars.length() + 1];

			for (int i = 0; i < glyphWidths.length; i++) {
				glyphWidths[i] = cellWidth;
			}
		} catch (IOException e) {
			System.out.println("Problem loading font image:" + source);
			System.out.println(e.toString());
		}
	}

	public BitmapFont(String source, byte cellWidth, byte cellHeight, byte charSpacing, byte lineSpacing, boolean lowercase, String extraChars,
			byte[] immutableWidths) {
		this(source, cellWidth, cellHeight, charSpacing, lineSpacing, lowercase, extraChars);
		// Widths are overwritten from slot 0 onward, so the array must follow the slot order
		// above. A shorter array leaves the remaining glyphs at cellWidth, and a longer one makes
		// arraycopy throw.
		System.arraycopy(immutableWidths, 0, glyphWidths, 0, immutableWidths.length);
	}

	// Measures the width of the string and renders it on a single line of
	// cell height.
	public Image renderLine(String line) {
		int size = measureWidth(line);
		return renderWrapped(line, size, cellHeight);
	}

	/**
	 * Sums glyph widths, with charSpacing only between glyphs and not after the last. For example,
	 * "AB" at width 8 and spacing 1 gives 8+1+8 = 17, and an empty string gives 0.
	 */
	public int measureWidth(String input) {
		int i = 0, size = 0;
		char currentLetter;
		byte currentGlyph;

		while (i < input.length()) {
			currentLetter = input.charAt(i);
			// Characters not found in the table are measured as glyph 0.
			currentGlyph = glyphWidths[0]; // default width
			// check for a digit 0-9
			if (currentLetter > 47 && currentLetter < 58) {
				currentGlyph = glyphWidths[currentLetter - 48];
			} else if (currentLetter > 64 && currentLetter < 91) { // A-Z
				// 'A' is 65, so 65-55 = 10, the slot just after the digits.
				currentGlyph = glyphWidths[currentLetter - 55];
			} else if (currentLetter > 96 && currentLetter < 123) { // a-z
				// 'a' is 97, so 97-87 = 10. Without lowercase, a-z therefore share the A-Z slots,
				// and with lowercase 'a' lands on 36.
				currentGlyph = glyphWidths[(currentLetter - 87) + letterOffset];
			} else {
				// The loop does not stop at a match, so if a character repeats in extraChars the
				// last occurrence wins.
				for (int punc = 0; punc < extraChars.length(); punc++) {
					if (currentLetter == extraChars.charAt(punc)) {
						currentGlyph = glyphWidths[36 + letterOffset + punc];
					}
				}
			}
			size += currentGlyph;
			if (i < input.length() - 1) {
				size += charSpacing;
			}
			i++;
		}
		return size;
	}

	/**
	 * Lines advance by cellHeight + lineSpacing. A space advances by charSpacing + glyph 0 width +
	 * charSpacing, and a word that does not fit starts a new line at x = 0.
	 */
	public Image renderWrapped(String input, int width, int height) {
		int index = 0, currentX = 0, currentY = 0;
		int spaceIndex = 0;
		// Draw the words wrapped onto a blank image
		Image result = Image.createImage(width, height);
		Graphics g = result.getGraphics();
		String word;
		if (input.length() == 0) {
			return result;
		}

		// Guarantee that we finish on a space
		if (input.charAt(input.length() - 1) != ' ') {
			// The word loop needs a space after every word, including the last, for indexOf to
			// find.
			input = input + " ";
		}

		// Grab each word in the input (words separated by spaces)
		do {
			spaceIndex = input.indexOf(" ", index);
			// indexOf returns -1 when no space remains, which ends the drawing.
			if (spaceIndex - index < 0) {
				return result;
			}
			word = input.substring(index, spaceIndex);
			int wordSize = measureWidth(word);

			if (wordSize + currentX <= width) {
				// draw this word and continue
				drawGlyphs(currentX, currentY, input.substring(index, spaceIndex), g);
				currentX += wordSize;
				// account for a space before the next word
				if (currentX < width) {
					// add a space before the next word
					currentX += charSpacing + glyphWidths[0] + charSpacing;
					if (currentX >= width) {
						//newline
						currentY += cellHeight + lineSpacing;
						currentX = 0;
					}
				} else {
					// newline
					currentY += cellHeight + lineSpacing;
					currentX = 0;
				}
			} else {
				// newline
				currentY += cellHeight + lineSpacing;
				drawGlyphs(0, currentY, input.substring(index, spaceIndex), g);
				// The wrapped word now sits at x = 0, so the cursor moves past it plus one space.
				currentX = wordSize + glyphWidths[0] + charSpacing + charSpacing;
			}
			index = spaceIndex + 1;
		} while (spaceIndex < input.length() - 1);
		return result;
	}

	private void drawGlyphs(int currentX, int currentY, String text, Graphics g) {
		int i = 0;
		char currentLetter;
		while (i < text.length()) {
			// Unmapped characters draw from the fallback slot.
			int c = 36 + letterOffset + extraChars.length(); // denotes error
			currentLetter = text.charAt(i);
			// check for a digit
			if (currentLetter > 47 && currentLetter < 58) {
				c = currentLetter - 48;
			} else if (currentLetter > 64 && currentLetter < 91) {
				c = (currentLetter - 55);
			} else if (currentLetter > 96 && currentLetter < 123) {
				c = (currentLetter - 87) + letterOffset;
			} else {
				for (int punc = 0; punc < extraChars.length(); punc++) {
					if (currentLetter == extraChars.charAt(punc)) {
						c = 36 + letterOffset + punc;
					}
				}
			}

			// The clip limits drawing to one glyph cell, so neighbouring glyphs on the sheet stay
			// hidden.
			g.setClip(currentX, currentY, glyphWidths[c] + 1, cellHeight);
			// The sheet holds 8 glyphs per column, with index c at column c>>3 and row c%8. For
			// example, 'A' (10) is column 1, row 2, and the image is shifted so that cell lands at
			// currentX,currentY.
			g.drawImage(fontImage, currentX - (c >> 3) * cellWidth, currentY - (c % 8) * cellHeight, Graphics.LEFT | Graphics.TOP);
			currentX += glyphWidths[c] + charSpacing;
			i++;
		}
	}

}
