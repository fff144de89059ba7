/*
 * Launches the Gridlock MIDlet in MicroEmulator's headless runner and gives tests handles on its
 * canvas, game and level manager. Public fields and methods are reached by name through
 * reflection, so tests read and set state in the MIDlet's own classes. Input goes through
 * DisplayAccess as key presses and releases. Each input helper then polls until the game shows it
 * has taken the key, and step also waits until no sprite is sliding. The menu helpers read
 * currentMenuItems and the selection index to steer with arrow presses.
 */
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the Gridlock MIDlet in MicroEmulator and reaches its objects through their public members. */
public class Phone {

    /**
     * Key codes sent to the canvas: negative values for arrows, soft keys and fire, and the
     * character codes of '7' and '9' for the number keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, BACK = -7, KEY7 = 55, KEY9 = 57;

    public Object midlet, canvas, game, level;

    DisplayAccess display;

    /** Starts the MIDlet (one more start in the same emulator is a new MIDlet) and waits for its canvas. */
    public static Phone start(String... args) {
        // The MIDlet running before, if any, so the wait below accepts only a newly started one.
        Object old = MIDletBridge.getCurrentMIDlet();
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        // The MIDlet class name goes last, after any emulator options.
        all[args.length] = "Gridlock";
        Headless.main(all);
        Phone p = new Phone();
        waitFor("the MIDlet to start", () -> {
            Object m = MIDletBridge.getCurrentMIDlet();
            // Also waits for a current displayable, which becomes the canvas read below.
            return m != null && m != old && m.getClass().getName().equals("Gridlock") && display().getCurrent() != null;
        });
        p.midlet = MIDletBridge.getCurrentMIDlet();
        p.display = display();
        p.canvas = p.display.getCurrent();
        p.game = get(p.canvas, "game");
        p.level = get(p.game, "levelManager");
        return p;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Fails the test after 20 seconds; within polls every 5 ms.
        if (!within(20000, condition)) {
            fail("timed out waiting for " + what);
        }
    }

    /**
     * Returns false instead of failing, so callers such as step can go on when the condition never
     * comes true.
     */
    static boolean within(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(5);
        }
        return true;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * getField finds only public fields, inherited ones included; a missing field surfaces as a
     * RuntimeException.
     */
    public static Object get(Object o, String field) {
        try {
            return o.getClass().getField(field).get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object o, String field, Object value) {
        try {
            o.getClass().getField(field).set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes the first public method with this name and argument count. Argument types are not
     * matched, and invoke unboxes boxed numbers.
     */
    public static Object call(Object o, String name, Object... args) {
        for (Method m : o.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(o, args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    public int state() {
        return (Integer) get(game, "state");
    }

    public boolean flag(String field) {
        return (Boolean) get(game, field);
    }

    public Object mover(int index) {
        return call(level, "getMover", index);
    }

    /** The square of a mover as "x,y". */
    public String at(int index) {
        Object m = mover(index);
        return get(m, "x") + "," + get(m, "y");
    }

    int playerIndex() {
        return (Integer) get(level, "playerIndex");
    }

    public String freddie() {
        return at(playerIndex());
    }

    String board() {
        StringBuilder s = new StringBuilder();
        Vector<?> movers = (Vector<?>) get(level, "movers");
        for (int j = 0; j < movers.size(); j++) {
            s.append(at(j)).append(' ');
        }
        return s.toString();
    }

    boolean sliding() {
        // A null levelSprites counts as nothing sliding.
        Object[] sprites = (Object[]) get(canvas, "levelSprites");
        for (Object sprite : sprites == null ? new Object[0] : sprites) {
            if ((Boolean) get(sprite, "sliding")) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the emulator has handed the canvas every event put before. */
    void flush() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // callSerially runs the latch after the events queued before it, so a count of 0 means the
        // earlier key events have arrived.
        display.getDisplay().callSerially(done::countDown);
        waitFor("the emulator's events", () -> done.getCount() == 0);
    }

    /** Presses a key that the game answers by clearing its key state, and releases it. */
    public void press(int code) {
        // The game clears keyState once it has handled the key, and the release follows only then.
        hold(code, () -> (Integer) get(canvas, "keyState") == 0);
    }

    public void hold(int code, BooleanSupplier done) {
        display.keyPressed(code);
        flush();
        waitFor("key " + code + " to be taken", done);
        display.keyReleased(code);
    }

    /** Holds an arrow until the board changes, a box opens or the game lets go of it. */
    public void step(int code) {
        String before = board();
        boolean shown = flag("messageShown");
        display.keyPressed(code);
        flush();
        // No failure here: if nothing changes within a second, the key is still released.
        // Comparing the board string and messageShown catches both moves and opened boxes.
        within(1000, () -> !board().equals(before) || flag("messageShown") != shown
                || (Integer) get(canvas, "keyState") == 0);
        display.keyReleased(code);
        flush();
        // The next input waits until every sliding sprite has come to rest.
        waitFor("the board to settle", () -> !sliding());
    }

    public void steps(int... codes) {
        for (int code : codes) {
            step(code);
            // Closing any box after each step keeps the next arrow from going to the box.
            closeText();
        }
    }

    public void closeText() {
        while (flag("messageShown")) {
            press(FIRE);
            // Each FIRE turns a page or closes the box, and play state 3 must return after each.
            waitFor("the game to come back", () -> state() == 3);
        }
    }

    /** Opens the in-game menu, has the level manager load level n, and closes the menu. */
    public void play(int n) {
        // From the title (1) or the closing scene (7), a game is started first so that there is a
        // level in play to replace.
        if (state() == 1 || state() == 7) {
            call(game, "startGame");
        }
        waitFor("a level to be played", () -> state() == 3);
        if (!flag("menuActive")) {
            press(MENU);
        }
        set(level, "currentLevel", n);
        // currentLevel is set alongside loadLevel, so later reads of it name the loaded level.
        call(level, "loadLevel", n);
        // BACK closes the menu over the new level.
        press(BACK);
        waitFor("level " + n, () -> state() == 3 && !flag("menuActive"));
    }

    /** Opens the menu if needed and picks the item with that label. */
    public void choose(String label) {
        select(label);
        press(FIRE);
    }

    public void select(String label) {
        if (!flag("menuActive")) {
            press(MENU);
        }
        call(canvas, "updateMenuItems");
        String[] items = (String[]) get(canvas, "currentMenuItems");
        // indexOf needs the exact label, including the trailing space of "Sound ".
        int target = java.util.Arrays.asList(items).indexOf(label);
        if (target < 0) {
            fail(label + " is not on the menu");
        }
        // DOWN wraps from the last item to the first, so pressing it reaches any listed item.
        while ((Integer) get(game, "selection") != target) {
            press(DOWN);
        }
    }
}
