/*
 * Drives the running game through one shared emulator, checking each job by reading public fields
 * and calling public methods through Phone's reflection helpers. The tests run in name order and
 * share state, so each test starts from whatever screen the one before it left. Each test
 * therefore reaches its level with phone.play, which loads a level through the menu, and clears
 * hint boxes with closeText. The job tests sort before the rules tests, and the job numbers are
 * zero-padded so that job01 runs before job10. The last two tests also work directly on dialog,
 * hint-table and reader objects.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game's jobs (shared/JOBS.md) played by keys in MicroEmulator, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GridlockTest {

    /**
     * One emulator and MIDlet for the whole class, started once before the first test; every test
     * acts on it.
     */
    static Phone phone;

    @BeforeClass
    public static void startPhone() {
        // Started once because each later start in the same emulator creates a new MIDlet, and
        // job01 depends on catching this first start's logo and title.
        phone = Phone.start();
    }

    /**
     * Read through the field each time; Phone sets it once in start.
     */
    static Object canvas() {
        return phone.canvas;
    }

    @Test
    public void job01StartShowsLogoTitleThenMenu() {
        // Taken before waiting, so the check below sees the same logo object after the title has
        // passed.
        Object logo = Phone.get(canvas(), "morphemeBg");
        // State 1 with the menu open is what every wait for "the title menu" uses.
        Phone.waitFor("the title to open the menu", () -> phone.state() == 1 && phone.flag("menuActive"));
        assertFalse((Boolean) Phone.get(logo, "visible"));
        assertEquals(14, Phone.get(canvas(), "startState"));
    }

    @Test
    public void job02MainMenuChoosesTogglesSoundAndCloses() {
        Phone.waitFor("the title menu", () -> phone.state() == 1 && phone.flag("menuActive"));
        // The list is refreshed before it is read, since it depends on the game's situation; the
        // in-game menu in job09 has seven items.
        Phone.call(canvas(), "updateMenuItems");
        assertArrayEquals(new String[] {"New Game", "Help", "Sound ", "Quit", "Back"},
                (String[]) Phone.get(canvas(), "currentMenuItems"));
        // The selection starts at 0, so UP wraps to the last item, "Back" at index 4, and DOWN
        // wraps back to 0.
        phone.press(Phone.UP);
        assertEquals(4, Phone.get(phone.game, "selection"));
        phone.press(Phone.DOWN);
        assertEquals(0, Phone.get(phone.game, "selection"));

        // Sound starts on here: choosing it turns it off, and each further FIRE on the same item
        // toggles it again.
        phone.choose("Sound ");
        assertEquals("is off", Phone.call(canvas(), "soundLabel"));
        phone.press(Phone.FIRE);
        assertEquals("is on", Phone.call(canvas(), "soundLabel"));

        // Back closes the title menu; a FIRE then reopens it with the selection reset to the first
        // item.
        phone.choose("Back");
        assertFalse(phone.flag("menuActive"));
        phone.press(Phone.FIRE);
        assertTrue(phone.flag("menuActive"));
        assertEquals(0, Phone.get(phone.game, "selection"));
    }

    @Test
    public void job03HelpPagesForwardBackAndOut() {
        // Help shows page 1 in state 9. RIGHT and DOWN both go forward and LEFT and UP both go
        // back, so the page goes 1, 2, 3, 2, 1.
        phone.choose("Help");
        assertEquals(9, phone.state());
        assertEquals(1, Phone.get(phone.game, "counter"));
        phone.press(Phone.RIGHT);
        phone.press(Phone.DOWN);
        assertEquals(3, Phone.get(phone.game, "counter"));
        phone.press(Phone.LEFT);
        phone.press(Phone.UP);
        assertEquals(1, Phone.get(phone.game, "counter"));
        // Seven pages: RIGHT walks pages 2 to 7 within help, and one more RIGHT past page 7
        // returns to the open title menu.
        for (int page = 2; page <= 7; page++) {
            phone.press(Phone.RIGHT);
            assertEquals(page, Phone.get(phone.game, "counter"));
            assertEquals(9, phone.state());
        }
        phone.press(Phone.RIGHT);
        assertTrue(phone.flag("menuActive"));
        assertEquals(1, phone.state());

        phone.choose("Help");
        // BACK leaves help from the first page straight to the title menu.
        phone.press(Phone.BACK);
        assertTrue(phone.flag("menuActive"));
        assertEquals(1, phone.state());
    }

    @Test
    public void job04NewGamePlaysIntroThenLevelOne() {
        phone.choose("New Game");
        // The intro is state 2. Its introState counter must reach 4, its second scene, before
        // level 1 begins in state 3.
        Phone.waitFor("the intro", () -> phone.state() == 2);
        Phone.waitFor("the intro's second scene", () -> (Integer) Phone.get(canvas(), "introState") >= 4);
        Phone.waitFor("level 1", () -> phone.state() == 3);
        assertEquals(1, Phone.get(phone.level, "currentLevel"));
        // A new game puts Freddie on square 0,1 of level 1 and records 1 as the highest level
        // reached.
        assertEquals("0,1", phone.freddie());
        assertEquals(1, Phone.get(phone.level, "highestLevel"));
    }

    @Test
    public void job05PlayPushBlockReachExitNextLevelSaved() {
        // Level 9's solution: Freddie goes round mover 2 and pushes it down from 2,1 to 2,2, which
        // frees the row for two steps right to the exit.
        phone.play(9);
        assertEquals("0,1", phone.freddie());
        phone.steps(Phone.RIGHT, Phone.UP, Phone.RIGHT, Phone.DOWN);
        assertEquals("2,1", phone.freddie());
        assertEquals("2,2", phone.at(2));
        phone.steps(Phone.RIGHT, Phone.RIGHT);
        // State 4 is the win. Afterwards the game goes on to level 10 by itself and highestLevel
        // follows it; SaveTest later reads that value back from storage.
        Phone.waitFor("the win", () -> phone.state() == 4);
        assertEquals(15, Phone.get(phone.game, "screenState"));
        Phone.waitFor("level 10", () -> phone.state() == 3 && (Integer) Phone.get(phone.level, "currentLevel") == 10);
        assertEquals(10, Phone.get(phone.level, "highestLevel"));
    }

    @Test
    public void job06KeyOpensExitCakeNoticeUntilEaten() {
        phone.play(2);
        phone.closeText();
        // Mover 0 is level 2's exit, and it starts locked.
        Object exit = phone.mover(0);
        assertTrue((Boolean) Phone.get(exit, "locked"));
        // Four steps right stand Freddie on 4,1, yet 300 ms later the game is still in play state
        // 3, not the win, while the exit is locked.
        phone.steps(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals("4,1", phone.freddie());
        Phone.sleep(300);
        assertEquals(3, phone.state());
        // This detour unlocks mover 0, so the same way back right then wins.
        phone.steps(Phone.LEFT, Phone.UP, Phone.LEFT);
        assertFalse((Boolean) Phone.get(exit, "locked"));
        phone.steps(Phone.DOWN, Phone.RIGHT, Phone.RIGHT);
        Phone.waitFor("the win", () -> phone.state() == 4);

        phone.play(3);
        phone.closeText();
        // In level 3 the fourth step right uses step rather than steps so that the box it opens
        // stays open. This is the notice that all cakes are needed to leave, checked below.
        phone.steps(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        phone.step(Phone.RIGHT);
        assertTrue(phone.flag("messageShown"));
        assertEquals("You need to pick up all the cakes to leave!!", Phone.get(Phone.get(canvas(), "textBox"), "text"));
        phone.closeText();
        // After this detour mover 0 is no longer hidden, and the route back right wins.
        phone.steps(Phone.LEFT, Phone.DOWN, Phone.LEFT);
        assertFalse((Boolean) Phone.get(phone.mover(0), "hidden"));
        phone.steps(Phone.UP, Phone.RIGHT, Phone.RIGHT);
        Phone.waitFor("the win", () -> phone.state() == 4);
    }

    @Test
    public void job07FireArrowsFireMovesAnotherBlock() {
        // On level 4 Freddie stands at 1,0 and FIRE starts carrying. While carrying, RIGHT chooses
        // mover 2, and FIRE ends the carry.
        phone.play(4);
        phone.closeText();
        phone.steps(Phone.RIGHT, Phone.RIGHT);
        assertEquals("1,0", phone.freddie());
        phone.press(Phone.FIRE);
        assertTrue(phone.flag("carrying"));
        phone.press(Phone.RIGHT);
        assertEquals(2, Phone.get(phone.level, "selected"));
        phone.press(Phone.FIRE);
        assertFalse(phone.flag("carrying"));
        // The reminder counter is read before and after a step taken with mover 2 chosen; the step
        // leaves it unchanged.
        int movesToReminder = (Integer) Phone.get(phone.game, "messageTimer");
        phone.step(Phone.RIGHT);
        assertEquals(movesToReminder, Phone.get(phone.game, "messageTimer"));
        // With mover 2 chosen the arrows move it: DOWN puts it on 2,1 while Freddie stays on 1,0.
        phone.steps(Phone.DOWN);
        assertEquals("2,1", phone.at(2));
        assertEquals("1,0", phone.freddie());

        // KEY9 and KEY7 change the chosen mover without FIRE: 9 gives mover 1 and 7 gives mover 2.
        // The last KEY9 chooses mover 1 again before the three winning steps right.
        phone.press(Phone.KEY9);
        assertEquals(1, Phone.get(phone.level, "selected"));
        phone.press(Phone.KEY7);
        assertEquals(2, Phone.get(phone.level, "selected"));
        phone.press(Phone.KEY9);
        phone.steps(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        Phone.waitFor("the win", () -> phone.state() == 4);
    }

    /**
     * Must match, word for word, the hint text the game loads for level 1, since job08 and two
     * rules tests compare against it. It is long enough to fill at least two pages of the dialog
     * box.
     */
    static final String LONG_HINT = "This block moves only up or down, so it stops you here. "
            + "Walk round above it and push it down to clear the way to the exit.";

    static Object textBox() {
        return Phone.get(canvas(), "textBox");
    }

    static int pages() {
        // pages holds one Vector per page, so its size is the page count.
        return ((java.util.Vector<?>) Phone.get(textBox(), "pages")).size();
    }

    @Test
    public void job08HintsOpenOnTheirSquaresPageAndRemind() {
        // Level 1 opens its first hint as soon as it loads.
        phone.play(1);
        assertTrue(phone.flag("messageShown"));
        assertEquals("Walk Freddie to the exit with the arrow keys.", Phone.get(textBox(), "text"));
        phone.closeText();
        // This uses step, not steps, so the box opened on this square stays open for the page
        // checks.
        phone.step(Phone.RIGHT);
        assertTrue(phone.flag("messageShown"));
        assertEquals(LONG_HINT, Phone.get(textBox(), "text"));
        assertTrue(pages() >= 2);
        // DOWN and UP turn the pages of an open box; the index counts from 0.
        phone.press(Phone.DOWN);
        assertEquals(1, Phone.get(textBox(), "pageIndex"));
        phone.press(Phone.UP);
        assertEquals(0, Phone.get(textBox(), "pageIndex"));
        // FIRE turns to the next page while one remains, and only the FIRE on the last page closes
        // the box. For example, with 3 pages, two FIREs keep it open and the third closes it.
        for (int page = 1; page < pages(); page++) {
            phone.press(Phone.FIRE);
            assertTrue(phone.flag("messageShown"));
        }
        phone.press(Phone.FIRE);
        assertFalse(phone.flag("messageShown"));

        // The detour up, right and down opens nothing; the step right after it shows the long hint
        // again.
        phone.steps(Phone.UP, Phone.RIGHT, Phone.DOWN);
        assertFalse(phone.flag("messageShown"));
        phone.step(Phone.RIGHT);
        assertTrue(phone.flag("messageShown"));
        assertEquals(LONG_HINT, Phone.get(textBox(), "text"));
        phone.closeText();
    }

    @Test
    public void job09InGameMenuRestartsAndCloses() {
        // One step on level 9 moves Freddie, so the restart has something to undo.
        phone.play(9);
        phone.steps(Phone.RIGHT);
        // Opened during play, the menu has seven items, adding Restart Level and Select Level to
        // the title menu's five.
        phone.press(Phone.MENU);
        Phone.call(canvas(), "updateMenuItems");
        assertArrayEquals(new String[] {"New Game", "Restart Level", "Select Level", "Help", "Sound ", "Quit", "Back"},
                (String[]) Phone.get(canvas(), "currentMenuItems"));
        phone.choose("Restart Level");
        // Restart keeps level 9, puts Freddie back on 0,1 and closes the menu itself. Back is then
        // chosen from a freshly opened menu and closes it again.
        Phone.waitFor("the restart", () -> phone.state() == 3 && !phone.flag("menuActive"));
        assertEquals("0,1", phone.freddie());
        assertEquals(9, Phone.get(phone.level, "currentLevel"));
        phone.choose("Back");
        assertFalse(phone.flag("menuActive"));
        assertEquals(3, phone.state());

        phone.play(4);
        phone.closeText();
        // Restarting while carrying drops the carry: afterwards RIGHT walks Freddie to 1,0 instead
        // of choosing another block.
        phone.press(Phone.FIRE);
        assertTrue(phone.flag("carrying"));
        phone.choose("Restart Level");
        Phone.waitFor("the restart", () -> phone.state() == 3 && !phone.flag("menuActive"));
        phone.closeText();
        phone.steps(Phone.RIGHT);
        assertEquals("1,0", phone.freddie());
    }

    @Test
    public void job10SelectLevelPlaysTheChosenLevel() {
        phone.play(1);
        phone.closeText();
        // Select Level is state 10 and starts at the highest level reached. UP lowers the choice
        // by one, and FIRE plays that level from Freddie's start square.
        phone.choose("Select Level");
        assertEquals(10, phone.state());
        int highest = (Integer) Phone.get(phone.level, "highestLevel");
        assertEquals(highest, Phone.get(canvas(), "selectedLevel"));
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        Phone.waitFor("the chosen level", () -> phone.state() == 3);
        assertEquals(highest - 1, Phone.get(phone.level, "currentLevel"));
        assertEquals("0,1", phone.freddie());
    }

    @Test
    public void job12WinningLevel58PlaysTheClosingScene() {
        // Winning level 58 leads to state 7, the closing scene. The scene then runs until
        // outroState is 8, with both closing sprites shown.
        phone.play(58);
        phone.steps(Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT);
        Phone.waitFor("the closing scene", () -> phone.state() == 7);
        Phone.waitFor("Freddie to walk out", () -> (Integer) Phone.get(canvas(), "outroState") == 8);
        assertTrue((Boolean) Phone.get(Phone.get(canvas(), "allMadeIt"), "visible"));
        assertTrue((Boolean) Phone.get(Phone.get(canvas(), "exitFreddie"), "visible"));
    }

    @Test
    public void job14PauseThenStartTheGameGoesOn() throws Exception {
        phone.play(9);
        // Pauses and restarts the MIDlet through its lifecycle calls; the step after must still
        // move Freddie from 0,1 to 1,1.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        Phone.sleep(200);
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        phone.steps(Phone.RIGHT);
        assertEquals("1,1", phone.freddie());
    }

    @Test
    public void rulesBlocksMoveOnlyTheirWaysWithRoomAndTogether() {
        // Level 9: LEFT from column 0 does nothing, and the second RIGHT is refused because mover
        // 2 at 2,1 moves only up or down. From above, DOWN pushes the block to 2,2, and the final
        // UP and DOWN bring Freddie back to 2,1 with the block still there.
        phone.play(9);
        phone.steps(Phone.LEFT);
        assertEquals("0,1", phone.freddie());
        phone.steps(Phone.RIGHT, Phone.RIGHT);
        assertEquals("1,1", phone.freddie());
        assertEquals("2,1", phone.at(2));
        phone.steps(Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.UP, Phone.DOWN);
        assertEquals("2,1", phone.freddie());
        assertEquals("2,2", phone.at(2));

        // Level 5: one step right pushes movers 2 and 3 together as a row, and three more steps
        // move all three along to 3,1, 4,1 and 5,1.
        phone.play(5);
        phone.steps(Phone.RIGHT);
        assertEquals("1,1 2,1 3,1", phone.freddie() + " " + phone.at(2) + " " + phone.at(3));
        phone.steps(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals("3,1 4,1 5,1", phone.freddie() + " " + phone.at(2) + " " + phone.at(3));
    }

    @Test
    public void rulesOnlySelectableBlocksCanBeChosen() {
        // On level 5, FIRE starts no carry and KEY7 leaves the choice on mover 1.
        phone.play(5);
        phone.press(Phone.FIRE);
        assertFalse(phone.flag("carrying"));
        phone.press(Phone.KEY7);
        assertEquals(1, Phone.get(phone.level, "selected"));

        // On level 4, KEY7 switches between movers 2 and 1; from mover 1, FIRE then DOWN ends with
        // mover 2 chosen.
        phone.play(4);
        phone.closeText();
        phone.press(Phone.KEY7);
        assertEquals(2, Phone.get(phone.level, "selected"));
        phone.press(Phone.KEY7);
        assertEquals(1, Phone.get(phone.level, "selected"));
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        assertEquals(2, Phone.get(phone.level, "selected"));

        phone.play(4);
        phone.closeText();
        // Movers 3 and 4 are marked selectable through their public fields; from 1,0, FIRE then
        // DOWN now chooses mover 4.
        Phone.set(phone.mover(3), "selectable", true);
        Phone.set(phone.mover(4), "selectable", true);
        phone.steps(Phone.RIGHT, Phone.RIGHT);
        assertEquals("1,0", phone.freddie());
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        assertEquals(4, Phone.get(phone.level, "selected"));
    }

    @Test
    public void rulesExitOpensOnlyWithEveryKeyAndCake() {
        // Level 7: three steps right leave the exit locked. The detour down makes it visible and
        // the way back left unlocks it, and only after both does the route down and right win.
        phone.play(7);
        Object exit = phone.mover(0);
        phone.steps(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertTrue((Boolean) Phone.get(exit, "locked"));
        phone.steps(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertFalse((Boolean) Phone.get(exit, "hidden"));
        phone.steps(Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertFalse((Boolean) Phone.get(exit, "locked"));
        phone.steps(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        phone.steps(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        Phone.waitFor("the win", () -> phone.state() == 4);

        // Loading level 7 again starts with the exit both locked and hidden, so collected items do
        // not carry over.
        phone.play(7);
        assertTrue((Boolean) Phone.get(phone.mover(0), "locked"));
        assertTrue((Boolean) Phone.get(phone.mover(0), "hidden"));
    }

    @Test
    public void rulesDialogBoxWrapsWithinTheBoxAndStopsAtItsEnds() throws Exception {
        Object box = textBox();
        // Two copies of the long hint laid out in a 112 by 48 box need more than two pages. Each
        // page holds at most three lines, and each line is an image narrower than the box width
        // less 8.
        Phone.call(box, "layoutText", LONG_HINT + " " + LONG_HINT, 0, 0, 112, 48);
        java.util.Vector<?> all = (java.util.Vector<?>) Phone.get(box, "pages");
        assertTrue(all.size() > 2);
        for (Object page : all) {
            assertTrue(((java.util.Vector<?>) page).size() <= 3);
            for (Object line : (java.util.Vector<?>) page) {
                assertTrue(((javax.microedition.lcdui.Image) line).getWidth() < 112 - 8);
            }
        }
        // The page index stays in range: previousPage on page 0 keeps 0, and extra nextPage calls
        // stop on the last page.
        assertFalse((Boolean) Phone.call(box, "hasPreviousPage"));
        Phone.call(box, "previousPage");
        assertEquals(0, Phone.get(box, "pageIndex"));
        for (int i = 0; i < all.size() + 2; i++) {
            Phone.call(box, "nextPage");
        }
        assertEquals(all.size() - 1, Phone.get(box, "pageIndex"));
        assertFalse((Boolean) Phone.call(box, "hasNextPage"));
        assertTrue((Boolean) Phone.call(box, "hasPreviousPage"));

        // The box's bitmap font must measure "Ab1." as 18 and "a b" as 15.
        Object font = Phone.get(box, "bitmapFont");
        assertEquals(7 + 4 + 3 + 1 + 3, Phone.call(font, "measureWidth", "Ab1."));
        assertEquals(4 + 5 + 4 + 2, Phone.call(font, "measureWidth", "a b"));

        // A leading newline and a word too long for one line still leave exactly two lines on the
        // first page.
        Phone.call(box, "layoutText", "\n WWWWWWWWWWWWWWWWWWWW Freddie: go-on", 0, 0, 112, 48);
        assertEquals(2, ((java.util.Vector<?>) ((java.util.Vector<?>) Phone.get(box, "pages")).get(0)).size());

        // A DialogBox on the system font is loaded through the game's class loader, so its Font
        // and Vector types match the running game's.
        Font system = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Object plain = phone.game.getClass().getClassLoader().loadClass("DialogBox")
                .getConstructor(Font.class, int.class).newInstance(system, 8);
        Phone.call(plain, "layoutText", LONG_HINT, 0, 0, 112, 48);
        java.util.Vector<?> plainPages = (java.util.Vector<?>) Phone.get(plain, "pages");
        // The first page holds the lines that fit in 48 less 2 * 2 less 3, minus one. For example,
        // with a font 12 high, 41 / 12 = 3, so the page holds 2 lines.
        assertEquals((48 - 2 * 2 - 3) / system.getHeight() - 1, ((java.util.Vector<?>) plainPages.get(0)).size());
        for (int i = 1; i < plainPages.size(); i++) {
            Phone.call(plain, "nextPage");
        }
        // Paging to the last page and painting it into a 176 by 220 image must run without
        // throwing.
        Phone.call(plain, "paint", Image.createImage(176, 220).getGraphics());
    }

    /**
     * Builds a game class by name through the class loader of the running MIDlet, so the object
     * uses the same classes as the game.
     */
    static Object make(String className, Class<?> parameter, Object argument) throws Exception {
        return phone.game.getClass().getClassLoader().loadClass(className).getConstructor(parameter).newInstance(argument);
    }

    @Test
    public void rulesTutorialTableFindsAHintOnceAndReaderSplitsCrLfLines() throws Exception {
        // The table is built from "L"; level 1 has hints and level 5 has none.
        Object hints = make("TutorialTable", String.class, "L");
        assertTrue((Boolean) Phone.call(hints, "hasLevel", 1));
        assertFalse((Boolean) Phone.call(hints, "hasLevel", 5));
        // findIndex with 0 as its last argument finds nothing. With 1 it finds the order-4 long
        // hint once, and asking again returns -1.
        assertEquals(-1, Phone.call(hints, "findIndex", 1, 1, 0));
        int found = (Integer) Phone.call(hints, "findIndex", 1, 1, 1);
        assertEquals(4, Phone.call(hints, "getOrder", found));
        assertEquals(LONG_HINT, Phone.call(hints, "getTitleAt", found));
        assertEquals(-1, Phone.call(hints, "findIndex", 1, 1, 1));

        // Lines end in CR LF. "12" reads as 12 and "ab" as 0, and endOfFile turns true only after
        // the last line "x", which has no line end.
        Object reader = make("ResourceReader", java.io.InputStream.class,
                new java.io.ByteArrayInputStream("12\r\nab\r\nx".getBytes()));
        assertEquals(12, Phone.call(reader, "readIntLine"));
        assertEquals(0, Phone.call(reader, "readIntLine"));
        assertFalse((Boolean) Phone.get(reader, "endOfFile"));
        assertEquals("x", Phone.call(reader, "readStringLine"));
        assertTrue((Boolean) Phone.get(reader, "endOfFile"));
        Object lines = make("ResourceReader", java.io.InputStream.class,
                new java.io.ByteArrayInputStream("a\r\nb\r\n".getBytes()));
        // A trailing CR LF yields a final empty string, so two lines give three entries.
        assertArrayEquals(new String[] {"a", "b", ""}, (String[]) Phone.call(lines, "readStringArray"));
    }
}
