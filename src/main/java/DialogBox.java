/*
 * Turns a string into pages of wrapped lines and draws one page at a time inside a box. layoutText
 * records the box, wraps words to its inner width, cuts the lines into pages sized from its height
 * and returns to the first page. nextPage and previousPage then move within those pages, and paint
 * draws the background, navigation cues and current lines. With style 8 page lines are Strings in
 * the system font; otherwise each line is an Image rendered by the bitmap font.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

///////////////////////////////////////////////////////////////////////////
//     DialogBox Class - Draws a text dialog box with pagination, scrolling
//		and word-wrap to a predetermined rectangular area. Includes page
//		numbering and scroll cues.
///////////////////////////////////////////////////////////////////////////
public class DialogBox {

    // Reference to font for rendering
    public Font font;
    // Font lineHeight
    public int lineHeight;
    // Text split into pages, each page a Vector of lines
    public Vector pages;
    // Page index of current page
    public int pageIndex;
    public String text;      // The text last laid out
    /**
     * Compared with whole space-separated words, so a newline only breaks a line when it stands
     * alone between two spaces; a newline touching a word stays part of that word.
     */
    public String lineBreak = "\n"; // Word that forces a line break.

    // Location and bounds
    public int boxX, boxY;
    public int boxWidth;
    public int boxHeight;

    public int arrowSize = 3;
    /**
     * padding and textMarginY push the first line down and shrink the usable height; textMarginX
     * is taken off both sides of the wrap width.
     */
    public int padding = 2;
    public int textMarginX = 4;
    public int textMarginY = 3;

    /**
     * Only created when style is not 8, so it stays null for style 8.
     */
    public BitmapFont bitmapFont;

    public Image menuImage;
    public Image okImage;
    /**
     * Re-rendered whenever the page number changes; the other images are rendered once in the
     * constructor.
     */
    public Image pageNumberImage;
    public Image upArrowImage;
    public Image downArrowImage;

    // 8 draws with the system font, any other style with the bitmap font
    public int style;

    /**
     * style is stored before setFont because setFont picks lineHeight from it, and the bitmap font
     * is then built with that lineHeight.
     */
    public DialogBox(Font font, int style) {

        this.style = style;
        setFont(font);

        if (this.style != 8) {

            byte[] largeCharWidth = {
                5, 3, 5, 5, 5, 5, 5, 5, 5, 5, 7, 4, 5, 5, 5, 4, 5, 5, 1, 4, 5, 4, 7, 5,
                5, 4, 5, 5, 4, 5, 5, 7, 9, 5, 5, 6,
                4, 4, 4, 4, 4, 3, 4, 4, 1, 2, 4, 1, 7, 4, 4, 4, 4, 3, 4, 3, 4, 5, 5, 4, 5, 3,
                1, 1, 6, 3, 3, 3, 1, 1, 4, 2, 2, 5, 5, 5, 5
            };

            byte[] smallCharWidth = {
                4, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 3, 4, 3, 3, 4, 4, 3, 4, 4, 3, 5, 4,
                4, 4, 4, 4, 4, 3, 4, 4, 5, 5, 4, 3,
                3, 3, 3, 3, 3, 3, 3, 3, 1, 1, 3, 1, 5, 3, 3, 3, 3, 2, 3, 3, 3, 3, 5, 3, 3,
                3, 1, 1, 4, 3, 2, 2, 1, 1, 4, 2, 2, 3, 3, 5, 5
            };

            bitmapFont = new BitmapFont("/L/Lfont.png", (byte) 9, (byte) lineHeight,
                    (byte) 1, (byte) 1, true,
                    ".,?*()!'/[]<>^+",
                    largeCharWidth);

            menuImage = bitmapFont.renderLine("<MENU>");
            okImage = bitmapFont.renderLine("<OK>");

            downArrowImage = bitmapFont.renderLine("+");
            upArrowImage = bitmapFont.renderLine("^");
        }

    }

    /**
     * Style 8 steps lines by the system font height plus one pixel; any other style uses a fixed
     * 10 pixels whatever the font.
     */
    public void setFont(Font newFont) {
        font = newFont;

        if (style == 8) {
            lineHeight = font.getHeight() + 1;
        } else {
            lineHeight = 10;
        }
    }

    /**
     * Replaces any previous layout and must run before paint shows anything. A 100 pixel wide box
     * wraps at 100 - 2 * 4 = 92 pixels.
     */
    public void layoutText(String text, int x, int y, int width, int height) {

        Vector pageText;
        Vector pageLines;

        boxX = x;
        boxY = y;
        boxWidth = width;
        boxHeight = height;

        if (style == 8) {
            pageLines = wrapText(text, boxWidth - textMarginX * 2);
        } else {
            pageLines = wrapBitmapText(text, boxWidth - textMarginX * 2);
        }

        // Example: boxHeight 80 and lineHeight 10 give (80 - 4 - 3) / 9 - 1 = 8 - 1 = 7 lines per
        // page.
        pageText = paginate(pageLines, (boxHeight - padding * 2 - textMarginY) / (lineHeight - 1) - 1);

        this.text = text;
        pageIndex = 0;
        pages = pageText;

        if (style != 8) {
            pageNumberImage = bitmapFont.renderLine((pageIndex + 1) + "/" + pages.size());
        }
    }

    /**
     * Stops on the last page; the counter image is refreshed even when the index did not change.
     */
    public void nextPage() {
        pageIndex++;
        if (pageIndex == pages.size()) {
            pageIndex = pages.size() - 1;
        }

        if (style != 8) {
            pageNumberImage = bitmapFont.renderLine((pageIndex + 1) + "/" + pages.size());
        }
    }

    public void previousPage() {
        pageIndex--;
        if (pageIndex < 0) {
            pageIndex = 0;
        }

        if (style != 8) {
            pageNumberImage = bitmapFont.renderLine((pageIndex + 1) + "/" + pages.size());
        }
    }

    /**
     * False before any layout and on the last page; paint uses it to choose between the down cue
     * with counter and the MENU/OK labels.
     */
    public boolean hasNextPage() {
        return (pages != null && pageIndex < pages.size() - 1);
    }

    public boolean hasPreviousPage() {
        return (pageIndex > 0);
    }

    public void paint(Graphics g) {

        if (pages == null) {
            return;
        }

        // Replaces whatever clip earlier drawing left, such as the cell clip SlidingSprite.paint
        // sets without restoring, with a fixed 300 by 300 area at the origin.
        g.setClip(0, 0, 300, 300);

        Vector currentPage = (Vector) pages.elementAt(pageIndex);

        g.setFont(font);
        int midX = boxX + (boxWidth >> 1);
        int topY = boxY + padding - 1;
        int bottomY = boxY + boxHeight - padding;

        drawBackground(g, boxX, boxY, boxWidth, boxHeight);

        if (style == 8) {

            // On every page but the last a down chevron is drawn with its apex at bottomY and arms
            // rising arrowSize pixels, plus the page counter at the bottom right; the last page
            // shows the MENU and OK labels instead.
            if (hasNextPage()) {
                g.drawLine(midX, bottomY, midX - arrowSize, bottomY - arrowSize);
                g.drawLine(midX, bottomY, midX + arrowSize, bottomY - arrowSize);

                if (pages.size() > 1) {
                    g.drawString("" + (pageIndex + 1) + "/" + pages.size(), boxX + boxWidth - 3, boxY + boxHeight, Graphics.BOTTOM | Graphics.RIGHT);
                }
            } else {
                g.drawString("<MENU>", boxX + textMarginX + 18, boxY + boxHeight - 1, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("<OK>", (2 * midX) - 24, boxY + boxHeight - 1, Graphics.HCENTER | Graphics.BOTTOM);
            }

            if (hasPreviousPage()) {
                g.drawLine(midX, topY + 1, midX - arrowSize, topY + arrowSize);
                g.drawLine(midX, topY + 1, midX + arrowSize, topY + arrowSize);
            }

            // Line i sits at boxY + textMarginY + 2 * padding + i * lineHeight; with boxY 10 that
            // is 17, 27, 37.
            for (int i = 0; i < currentPage.size(); i++) {
                g.drawString((String) currentPage.elementAt(i), boxX + textMarginX, boxY + textMarginY + (padding << 1) + (i * lineHeight), Graphics.TOP | Graphics.LEFT);
            }

        } else {
            if (hasNextPage()) {
                g.drawImage(downArrowImage, midX, bottomY, Graphics.BOTTOM | Graphics.HCENTER);

                if (pages.size() > 1) {
                    g.drawImage(pageNumberImage, boxX + boxWidth - 3, boxY + boxHeight + 1, Graphics.BOTTOM | Graphics.RIGHT);
                }
            } else {
                g.drawImage(menuImage, boxX + textMarginX + 18, boxY + boxHeight - 1, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawImage(okImage, (2 * midX) - 48, boxY + boxHeight - 1, Graphics.HCENTER | Graphics.BOTTOM);
            }

            if (hasPreviousPage()) {
                g.drawImage(upArrowImage, midX, topY, Graphics.TOP | Graphics.HCENTER);
            }

            for (int i = 0; i < currentPage.size(); i++) {
                g.drawImage((Image) currentPage.elementAt(i), boxX + textMarginX, boxY + textMarginY + (padding << 1) + (i * lineHeight), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Greedy wrap on single spaces: each word is tried with the line so far, appended with a
     * trailing space while the width stays strictly under maxLineWidth, else the line is stored
     * and the word starts a new one. A word wider than the limit still gets its own line. Stored
     * lines keep their trailing space.
     */
    private Vector wrapText(String text, int maxLineWidth) {

        String workingStr;
        String fragment;

        int index = 0;

        workingStr = "";

        // The extra space makes the last word end in a separator so indexOf finds it; the loop
        // ends once no space is left.
        text += " ";
        Vector pageLines = new Vector();

        while (index != -1) {

            index = text.indexOf(" ");

            if (index != -1) {

                fragment = text.substring(0, index);
                text = text.substring(index + 1, text.length());

                // Two breaks in a row leave no blank line, because lines holding only spaces are
                // never stored.
                if (fragment.equals(lineBreak)) {
                    if (!workingStr.trim().equals("")) {
                        pageLines.addElement(workingStr);
                    }
                    workingStr = "";
                    continue;
                }

                String attempt = fragment + " " + workingStr;

                if (font.stringWidth(attempt) < maxLineWidth) {

                    workingStr = workingStr + fragment + " ";

                } else {

                    if (!workingStr.trim().equals("")) {
                        pageLines.addElement(workingStr);
                    }
                    workingStr = fragment + " ";
                }
            }
        }

        // Text made only of spaces yields an empty Vector.
        if (!workingStr.trim().equals("")) {
            pageLines.addElement(workingStr);
        }

        return pageLines;
    }

    /**
     * Same wrapping as wrapText, but widths come from the bitmap font and each finished line is
     * stored as a rendered Image.
     */
    private Vector wrapBitmapText(String text, int maxLineWidth) {

        String workingStr;
        String fragment;

        int index = 0;

        workingStr = "";

        text += " ";
        Vector pageLines = new Vector();

        while (index != -1) {

            index = text.indexOf(" ");

            if (index != -1) {

                fragment = text.substring(0, index);
                text = text.substring(index + 1, text.length());

                if (fragment.equals(lineBreak)) {
                    if (!workingStr.trim().equals("")) {
                        pageLines.addElement(bitmapFont.renderLine(workingStr));
                    }
                    workingStr = "";
                    continue;
                }

                String attempt = fragment + " " + workingStr;

                if (bitmapFont.measureWidth(attempt) < maxLineWidth) {

                    workingStr = workingStr + fragment + " ";

                } else {

                    if (!workingStr.trim().equals("")) {
                        pageLines.addElement(bitmapFont.renderLine(workingStr));
                    }
                    workingStr = fragment + " ";
                }
            }
        }

        if (!workingStr.trim().equals("")) {
            pageLines.addElement(bitmapFont.renderLine(workingStr));
        }

        return pageLines;
    }

    /**
     * Cuts lines into consecutive pages of at most linesPerPage each, in order. Example: 17 lines
     * at 7 per page give 7, 7 and 3; no lines give no pages.
     */
    private Vector paginate(Vector source, int linesPerPage) {

        Vector currentPage = null;

        int lineCount = 0;
        int lineIndex = 0;

        Vector pgs = new Vector();

        while (lineIndex < source.size()) {

            currentPage = new Vector();

            lineCount = 0;

            while (lineCount++ < linesPerPage && lineIndex < source.size()) {
                currentPage.addElement(source.elementAt(lineIndex++));
            }

            pgs.addElement(currentPage);
        }

        return pgs;
    }

    /**
     * Style 8 gets a white rectangle with a black outline, 4 pixels wider than the box. Other
     * styles stack rounded rectangles, each over the last: black shadow, outer blue band, lighter
     * band, inner blue edge and a white face at the exact bounds.
     */
    private void drawBackground(Graphics g, int x, int y, int width, int height) {

        if (style == 8) {

            g.setColor(0xFFFFFF);
            g.fillRect(x, y, width + 4, height);
            g.setColor(0x000000);
            g.drawRect(x, y, width + 4, height);

        } else {
            g.setColor(0x000000);
            g.fillRoundRect(x - 1, y, width + 8, height + 8, 8, 8);

            g.setColor(0x4282C9);
            g.fillRoundRect(x - 4, y - 4, width + 8, height + 8, 8, 8);

            g.setColor(0x4CAAF4);
            g.fillRoundRect(x - 3, y - 3, width + 6, height + 6, 8, 8);

            g.setColor(0x4282C9);
            g.fillRoundRect(x - 1, y - 1, width + 2, height + 2, 8, 8);

            g.setColor(0xFFFFFF);
            g.fillRoundRect(x, y, width, height, 8, 8);

            g.setColor(0x000000);
        }

    }
}
