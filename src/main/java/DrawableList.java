/*
 * Keeps Drawables in insertion order and paints each at one shared offset; adding, removing and
 * painting lock the same Vector, so they never interleave across threads.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class DrawableList {

    private Vector items;

    public DrawableList() {
        items = new Vector();
    }


    public void addItem(Drawable d) {

        synchronized (items) {
            items.addElement(d);
        }
    }


    /**
     * -1 is ignored; any other index outside the list throws from removeElementAt.
     */
    public void removeItem(int index) {
        synchronized (items) {
            if (index == -1) {
                return;
            }
            items.removeElementAt(index);
        }
    }


    public void drawItems(Graphics g, int x, int y) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                ((Drawable) items.elementAt(i)).paint(g, x, y);
            }
        }
    }


    public int itemCount() {
        return items.size();
    }


}
