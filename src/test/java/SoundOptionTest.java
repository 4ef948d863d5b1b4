/*
 * Checks the sound option's round trip: a value stored in the record store before loading is read
 * into optionFlags[0], menu entry 3 flips it, and the store only gets the new value when another
 * entry (here 1, state 25) leaves the menu.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 6: the sound option is toggled in the menu, saved on leaving it and read at start. */
public class SoundOptionTest {

    @Test
    public void optionIsReadAtStartToggledAndSavedOnLeavingTheMenu() throws Exception {
        GameCanvas canvas = Game.start();
        // Stored before the loading step runs (the logos take four seconds).
        writeStoredOption(1);
        Game.awaitState(4);
        assertEquals(1, canvas.optionFlags[0]);

        Game.press(-4);
        Game.press(-4);
        Game.press(-4);
        Game.press(-5);
        assertEquals(0, canvas.optionFlags[0]);
        // The toggle alone saves nothing, so the stored value is still 1.
        assertEquals(1, readStoredOption());

        Game.press(-3);
        Game.press(-3);
        Game.press(-5);
        Game.awaitState(25);
        assertEquals(0, readStoredOption());
    }

    /**
     * Stores the option as one record holding a four-byte big-endian int, the form
     * readStoredOption reads back from record 1.
     */
    private static void writeStoredOption(int value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(value);
        RecordStore store = RecordStore.openRecordStore("erdoChangeo", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    private static int readStoredOption() throws Exception {
        RecordStore store = RecordStore.openRecordStore("erdoChangeo", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(record)).readInt();
    }
}
