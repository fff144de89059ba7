/*
 * Base for items that paint themselves at an offset and can be hidden.
 */
import javax.microedition.lcdui.Graphics;

public class Drawable {

    public boolean visible = true;

    public void paint(Graphics g, int offsetX, int offsetY) {

    }

    public synchronized void setVisible(boolean b) {
        visible = b;
    }

}
