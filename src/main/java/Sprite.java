/*
 * Image drawn through a clip window that shows one cell of it. The strip constructor splits the
 * image into frameCount equal-height frames and setFrame picks one by shifting the image up; the
 * sheet constructor fixes a cell at a given offset and sets animated, which makes setFrame do
 * nothing. paint narrows the clip to the cell, draws and restores the caller's clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Drawable {

    public Image image;

    public int x, y;

    public int cellWidth;
    public int cellHeight;
    public int offsetX;
    public int offsetY;
    public int frame;
    public int frameCount;

    public int reserved1, reserved2, reserved3, reserved4;

    public boolean animated = false;

    public Sprite(Image spriteSheet, int offsetX, int offsetY, int cellWidth, int cellHeight) {

        animated = true;

        image = spriteSheet;
        this.offsetX = -offsetX;
        this.offsetY = -offsetY;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;

        x = y = 0;

        reserved1 = reserved2 = reserved3 = reserved4 = 0;
    }

    /**
     * Example: a 64 pixel high image with 4 frames gives 16 pixel cells, and setFrame(2) sets
     * offsetY to -32 so rows 32 to 47 show.
     */
    public Sprite(Image spriteSheet, int frameCount) {

        animated = false;

        this.cellHeight = spriteSheet.getHeight() / frameCount;
        this.cellWidth = spriteSheet.getWidth();

        image = spriteSheet;

        this.frameCount = frameCount;
        this.frame = 0;
        x = y = 0;

        reserved1 = reserved2 = reserved3 = reserved4 = 0;

        offsetX = 0;
        offsetY = -(frame * cellHeight);

    }

    public void paint(Graphics g, int offsetX, int offsetY) {

        if (visible) {
            int lastX, lastY, lastW, lastH;

            lastX = g.getClipX();
            lastY = g.getClipY();
            lastW = g.getClipWidth();
            lastH = g.getClipHeight();

            // clipRect intersects with the current clip, so the sprite never draws outside the
            // caller's area; 8 pixel cells get one extra pixel each way.
            if (cellWidth == 8) {
                g.clipRect(offsetX + x, offsetY + y, cellWidth + 1, cellHeight + 1);
            } else {
                g.clipRect(offsetX + x, offsetY + y, cellWidth, cellHeight);
            }

            g.drawImage(image, offsetX + x + this.offsetX, offsetY + y + this.offsetY, Graphics.LEFT | Graphics.TOP);
            g.setClip(lastX, lastY, lastW, lastH);

        }
    }

    public void setFrame(int frame) {
		
        if (!animated) {
            this.frame = frame;
            offsetX = 0;
            offsetY = -(this.frame * cellHeight);
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
