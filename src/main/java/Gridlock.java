/*
 * Application entry point that builds the canvas and game loop, ties the loop to the lifecycle
 * callbacks and persists progress in a record store. The constructor creates the save store and
 * starts the loop; startApp, pauseApp and destroyApp then restart, stop and shut it down. saveGame
 * and loadGame share one record layout, an int highest level followed by a boolean sound flag, and
 * move those values between the store, the level manager and the canvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// Project Title : Gridlock
// Project Name : Gridlock

public class Gridlock extends MIDlet {

    private GameLoop controller;

    private GameCanvas canvas;


    public RecordStore recordStore;

    private Display display;

    private boolean started = false;

    public String saveStoreName = "GRIDLOCKSAVE";

    /**
     * The loop is started here, after its ready flag is set from whether the save store could be
     * opened or created.
     */
    public Gridlock() {

        display = Display.getDisplay(this);

        canvas = new GameCanvas(this);

        controller = new GameLoop(this, canvas);

        controller.ready = createSaveStore();

        controller.start();
    }

    /**
     * The first call only shows the canvas, since the constructor already started the loop; later
     * calls, after a pause, clear stopped and start it again.
     */
    public void startApp() {
        if (started) {
            controller.stopped = false;
            controller.start();
        }
        started = true;
        display.setCurrent(canvas);
    }

    public void pauseApp() {
        controller.stop();
    }

    public void destroyApp(boolean unconditional) {

        controller.shutdown();
    }

    /**
     * Deletes every existing record, then writes one record. The stored level is the larger of
     * current and highest, so saving never lowers it: current 5 and highest 3 store 5 and set
     * highestLevel to 5. Any failure closes the store quietly and returns false.
     */
    public boolean saveGame() {

        boolean success = false;

        try {
            recordStore = RecordStore.openRecordStore(saveStoreName, true);
            try {
                RecordEnumeration enumerator = recordStore.enumerateRecords(null, null, false);
                while (enumerator.hasNextElement()) {
                    int id = enumerator.nextRecordId();
                    recordStore.deleteRecord(id);
                }
            } catch (Exception error) {
                error.printStackTrace();
            }

            ByteArrayOutputStream baOs = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baOs);

            int highest = Math.max(controller.levelManager.currentLevel, controller.levelManager.highestLevel);
            dos.writeInt(highest);
            dos.writeBoolean(canvas.soundOn);

            byte[] record = baOs.toByteArray();

            recordStore.addRecord(record, 0, record.length);
            recordStore.closeRecordStore();

            controller.levelManager.highestLevel = highest;

            success = true;
        } catch (Exception error) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
            success = false;
        }
        return success;
    }

    /**
     * Opens without creating, so a missing store throws and gives false. Reads the first
     * enumerated record in saveGame's order, int then boolean; an empty store or unreadable record
     * also returns false.
     */
    public boolean loadGame() {

        boolean success = false;

        try {

            recordStore = RecordStore.openRecordStore(saveStoreName, false);
            int recordNumber = 0;

            boolean exists = false;

            try {
                if (recordStore.getNumRecords() > 0) {
                    exists = true;
                }
            } catch (Exception error) {
                error.printStackTrace();
            }

            if (!exists) {

                recordStore.closeRecordStore();
                return false;
            }

            try {

                RecordEnumeration renum = recordStore.enumerateRecords(null, null, false);
                recordNumber = renum.nextRecordId();
                byte[] record = recordStore.getRecord(recordNumber);

                ByteArrayInputStream bais = new ByteArrayInputStream(record);
                DataInputStream dis = new DataInputStream(bais);


                controller.levelManager.highestLevel = dis.readInt();
                canvas.soundOn = dis.readBoolean();
                recordStore.closeRecordStore();
                success = true;

            } catch (Exception e) {
                e.printStackTrace();
                recordStore.closeRecordStore();
                success = false;
            }
        } catch (Exception error) {
            success = false;
        }
        return success;
    }


    /**
     * Checks the store listing first, because opening an absent store without create throws.
     */
    public boolean hasSave(String storeName) {
        boolean success = false;
        try {
            if (!storeExists(storeName)) {
                return false;
            }
            RecordStore rs = RecordStore.openRecordStore(storeName, false);
            if (rs.getNumRecords() > 0) {
                success = true;
            } else {
                success = false;
            }

            rs.closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        return success;
    }

    /**
     * listRecordStores returns null when the application has no stores.
     */
    public boolean storeExists(String storeName) {
        try {
            String[] rs = RecordStore.listRecordStores();
            if (rs == null) {
                return false;
            }
            for (int i = 0; i < rs.length; i++) {
                if (storeName.equals(rs[i])) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public boolean createSaveStore() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(saveStoreName, true);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
