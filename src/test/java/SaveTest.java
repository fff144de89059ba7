/*
 * Plays through one emulator run with a file record store in a fresh home directory, quits, and
 * then checks the store twice. First it calls loadGame on the old MIDlet after overwriting the
 * fields that loadGame fills. Then it starts a new MIDlet, which must come up with the saved
 * highest level and sound setting. Level 10 is reached and then left for level 9, so the checks
 * show that the highest level, not the current one, is kept.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Save and resume: the record store on disk outlives a quit, and the next start reads it. */
public class SaveTest {

    static void toTitleMenu(Phone phone) {
        Phone.waitFor("the title menu", () -> phone.state() == 1 && phone.flag("menuActive"));
        Phone.call(phone.canvas, "updateMenuItems");
    }

    @Test
    public void job11QuitSavesLevelAndSoundNextStartResumes() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("gridlock").toString());
        Phone first = Phone.start("--rms", "file");
        toTitleMenu(first);
        first.play(9);
        first.steps(Phone.RIGHT, Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT);
        Phone.waitFor("level 10", () -> first.state() == 3 && (Integer) Phone.get(first.level, "currentLevel") == 10);
        first.choose("Select Level");
        first.press(Phone.UP);
        first.press(Phone.FIRE);
        Phone.waitFor("level 9", () -> first.state() == 3 && (Integer) Phone.get(first.level, "currentLevel") == 9);
        first.choose("Sound ");
        first.select("Quit");
        // Quit is confirmed by the game's stopped flag rather than by a cleared key state.
        first.hold(Phone.FIRE, () -> first.flag("stopped"));
        Phone.waitFor("the MIDlet to close", () -> MIDletBridge.getCurrentMIDlet() != first.midlet);

        // Wrong values are set first, so loadGame must restore both from the store.
        Phone.set(first.level, "highestLevel", 0);
        Phone.set(first.canvas, "soundOn", true);
        assertTrue((Boolean) Phone.call(first.midlet, "loadGame"));
        assertEquals(10, Phone.get(first.level, "highestLevel"));
        assertFalse((Boolean) Phone.get(first.canvas, "soundOn"));

        Phone next = Phone.start("--rms", "file");
        toTitleMenu(next);
        assertEquals(10, Phone.get(next.level, "highestLevel"));
        assertFalse((Boolean) Phone.get(next.canvas, "soundOn"));
        // With a saved highest level of 10, the title menu now offers Select Level.
        assertArrayEquals(new String[] {"New Game", "Select Level", "Help", "Sound ", "Quit", "Back"},
                (String[]) Phone.get(next.canvas, "currentMenuItems"));
        next.choose("Select Level");
        assertEquals(10, Phone.get(next.canvas, "selectedLevel"));
        next.press(Phone.FIRE);
        Phone.waitFor("level 10", () -> next.state() == 3);
        assertEquals(10, Phone.get(next.level, "currentLevel"));
        String start = next.freddie();
        // BACK is pressed before the step, and the step must then move Freddie on level 10.
        next.press(Phone.BACK);
        next.steps(Phone.RIGHT);
        assertNotEquals(start, next.freddie());
    }
}
