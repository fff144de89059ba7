/*
 * Loads tone sequences from the resource "/L/tunes", one text line per sound, and decodes each
 * into a Sound stored at its line index. playSound plays one sound once and remembers its index,
 * so stopSound stops that sound. initSounds must run before either.
 */
import com.nokia.mid.sound.Sound;

///////////////////////////////////////////////////////////////////////////
//     SoundManager Class - Main class for sound system
//
/////////////////////////////////////////////////////////////////////////////
public class SoundManager {

    public static Sound[] sounds;
    public static boolean debug = false;
    private static int currentIndex;

    public static void initSounds() {

        if (debug) {
            System.out.println("Initialising sound system");
        }
        loadSounds();
    }

    private static void loadSounds() {
        if (debug) {
            System.out.println("Get Properties");
        }

        Object o = new Object();

        ResourceReader rd = new ResourceReader(o.getClass().getResourceAsStream("/L/tunes"));
        String[] tuneProps = rd.readStringArray();
        try {
            rd.close();
        } catch (Exception e) {
        }
        sounds = new Sound[tuneProps.length];

        for (int t = 0; t < tuneProps.length; ++t) {
            if (debug) {
                System.out.println("----------------------------------");
            }
            if (debug) {
                System.out.println(tuneProps[t]);
            }

            sounds[t] = decodeSound(tuneProps[t]);
        }
    }

    /**
     * Every two characters form one byte: the first minus 'A' gives the high nibble, the second
     * the low nibble, so "BC" becomes 0x12. An odd final character is dropped.
     */
    private static Sound decodeSound(String encodeStr) {
        int length = encodeStr.length() / 2;
        byte[] data = new byte[length];
        int dataIndex = 0;


        for (int index = 0; index < length; index++) {
            data[index] = (byte) ((encodeStr.charAt(dataIndex++) - 0x41) << 4);
            data[index] += (byte) (encodeStr.charAt(dataIndex++) - 0x41);
        }

        return new Sound(data, Sound.FORMAT_TONE);
    }

    public static void playSound(int index) {

        sounds[index].play(1);
        currentIndex = index;
        if (debug) {
            System.out.println("Playing simple sound " + index);
        }
    }

    /**
     * Before any playSound call this stops sound 0, the default index.
     */
    public static void stopSound() {
        sounds[currentIndex].stop();
    }
}
