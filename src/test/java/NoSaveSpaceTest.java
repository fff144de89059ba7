/*
 * Starts a new emulator with a file-backed record store under a fresh home directory, where an
 * empty file takes the name .microemulator. It then checks that the game stays in state 0 without
 * getting ready, and paints the canvas to an image. The pixel checks compare one point inside the
 * error box, offset from the canvas origin, with one near the corner outside it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** When the phone cannot create the record store, the game shows its error box and goes no further. */
public class NoSaveSpaceTest {

    @Test
    public void job13NoRecordStoreShowsTheErrorBox() throws Exception {
        File home = Files.createTempDirectory("gridlock").toFile();
        System.setProperty("user.home", home.getPath());
        Files.write(new File(home, ".microemulator").toPath(), new byte[0]);
        Phone phone = Phone.start("--rms", "file");
        Phone.sleep(1000);
        assertFalse(phone.flag("ready"));
        assertEquals(0, phone.state());
        assertEquals(73, Phone.get(phone.game, "introTimer"));

        Image screen = Image.createImage(176, 220);
        Phone.call(phone.canvas, "paint", screen.getGraphics());
        int[] pixel = new int[1];
        int x = (Integer) Phone.get(phone.canvas, "originX");
        int y = (Integer) Phone.get(phone.canvas, "originY");
        screen.getRGB(pixel, 0, 1, x + 64, y + 2, 1, 1);
        assertEquals(0x4CAAF4, pixel[0] & 0xFFFFFF);
        screen.getRGB(pixel, 0, 1, 1, 1, 1, 1);
        assertEquals(0, pixel[0] & 0xFFFFFF);
    }
}
