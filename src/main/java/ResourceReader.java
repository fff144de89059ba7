/*
 * Stream reader for bundled resources, reading them whole or line by line. Lines end at a CR byte,
 * and the byte after it is skipped. endOfFile turns true when a read hits the end of the stream,
 * and readStringList keeps reading lines until it does.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Vector;

//
// Resource Reader : Simple class to read a text file / convert it to a byte-array
//

public class ResourceReader extends DataInputStream {

    public boolean endOfFile = false;

    private static ResourceReader instance;

    private static boolean initialized = false;

    public ResourceReader(InputStream i) {
        super(i);
    }

    /**
     * The instance only supplies a Class object for getResourceAsStream.
     */
    public static void initReader() {
        instance = new ResourceReader(new ByteArrayInputStream(new byte[]{0}));
        initialized = true;
    }

    /**
     * Any failure is printed and returns null.
     */
    public static byte[] readResource(String resource) {
        try {

            if (!initialized) {
                initReader();
            }

            ResourceReader rd = new ResourceReader(instance.getClass().getResourceAsStream(resource));
            byte[] data = rd.readAllBytes();
            rd.close();

            return data;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public byte[] readAllBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        while (true) {
            try {

                baos.write(readByte());

            } catch (EOFException e) {

                endOfFile = true;
                break;

            } catch (Exception e) {
                return null;
            }
        }

        return baos.toByteArray();
    }

    public Vector readStringList() {
        try {

            Vector strings = new Vector();

            while (!endOfFile) {
                strings.addElement(readStringLine());
            }

            return strings;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String[] readStringArray() {
        try {

            Vector strings = readStringList();
            String[] a = new String[strings.size()];

            for (int i = 0; i < a.length; ++i) {
                a[i] = (String) strings.elementAt(i);
            }

            return a;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Example: bytes "12", CR, LF, "34" give "12" and then "34", the second call setting
     * endOfFile. LF-only files are not split. After a final CR LF, endOfFile is set only by the
     * next call, which returns an empty line, so readStringList ends with an extra "" element.
     */
    public byte[] readLineBytes() {

        byte dataByte;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        while (true) {
            try {

                if ((dataByte = readByte()) == (byte) 0x0D) {
                    readByte();
                    break;
                }
                baos.write(dataByte);

            } catch (EOFException e) {

                endOfFile = true;
                break;

            } catch (Exception e) {

                e.printStackTrace();
                endOfFile = true;
                break;
            }
        }

        return baos.toByteArray();
    }


    /**
     * Decodes with the platform default character encoding.
     */
    public String readStringLine() {
        try {

            byte[] data = readLineBytes();

            return new String(data);

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Empty or unparseable lines give 0.
     */
    public int readIntLine() {
        int value = 0;

        try {

            String val = readStringLine();
            value = Integer.parseInt(val);

        } catch (Exception e) {
            value = 0;
        }

        return value;
    }


}
