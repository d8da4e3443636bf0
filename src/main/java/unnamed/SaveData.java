package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Persists two small records: the settings in "T3DS" (5 bytes) and the saved game in "T3DR" (11
 * bytes). Every write replaces the whole store, so each store holds at most one record.
 */
public final class SaveData {

    /**
     * Staging array for writeRecord; saveState allocates it just before writing and sets it back
     * to null afterwards.
     */
    private static byte[] buffer;
    /** Record store instance */
    private static RecordStore store = null;

    
    /**
     * Deletes a record store
     * <p>The record store is opened (and created if missing) before being deleted.
     * <p>This method will return <code>true</code> if the operation was made correct, or
     *  a record store error occurred.
     * @param name record store name
     * @return <code>true</code> if the record store is deleted or a record store error occurred, <code>false</code>
     * otherwise
     */
    private static boolean clearStore(String name) {
        store = null;
        try {
            // Opening with create=true makes deleteRecordStore work on a missing store as well.
            // The instance is closed before the delete because a store that is still open cannot
            // be deleted.
            if ((SaveData.store = RecordStore.openRecordStore(name, true)) != null) {
                SaveData.store.closeRecordStore();
                RecordStore.deleteRecordStore(name);
                SaveData.store = null;
            }
            return true;
        } catch (RecordStoreException storeError) {
            // A record store failure is treated as "already cleared", so writeRecord still goes
            // ahead.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a record
     * <p>Returns a byte array with the content of the last record, or <code>null</code> if the
     * store is empty or an error occurs.
     * @param name record store name
     * @return the content of the last record of the specified store
     */
    private static byte[] readRecord(final String name) {
        byte[] buf = null;
        SaveData.store = null;
        try {
            final int recordCount;
            // An empty store is deleted, so the next read finds no store and takes the exception
            // path.
            if ((recordCount = (SaveData.store = RecordStore.openRecordStore(name, false)).getNumRecords()) == 0) {
                SaveData.store.closeRecordStore();
                clearStore(name);
                return null;
            }
            // Record IDs start at 1. This assumes IDs 1..count are contiguous, and only the last
            // one read is kept.
            for (int i = 0; i < recordCount; ++i) {
                buf = SaveData.store.getRecord(i + 1);
            }
            SaveData.store.closeRecordStore();
            return buf;
        } catch (Exception e) {
            // Any read failure deletes the store, so corrupt or missing data falls back to the
            // defaults.
            clearStore(name);
            return null;
        }
    }

    /**
     * Writes a record
     * <p>Writes the given array to a record store.
     * <p>The array must have been allocated previously.
     * @param name record store name
     * @param length array size
     */
    private static void writeRecord(final String name, final int length) {
        // The old store is removed first so the new record becomes the only record, with ID 1.
        if (clearStore(name)) {
            SaveData.store = null;
            try {
                SaveData.store = RecordStore.openRecordStore(name, true);
                // If there is not enough space the record is skipped silently and an empty store
                // is left behind.
                if (length <= store.getSizeAvailable()) {
                    SaveData.store.addRecord(buffer, 0, length);
                }
                SaveData.store.closeRecordStore();
            } catch (Exception e) {
                // A failed write deletes the store so a partial store is not read back later.
                try {
                    SaveData.store.closeRecordStore();
                } catch (Exception closeError) {
                }
                clearStore(name);
            }
        }
    }


    /**
     * Loads a state
     * @param type 1 if this is a configuration state, 2 if this is the saved game
     */
    public static void loadState(final int type) {
        if (type == 1) {
            final byte[] bytes;
            // A missing settings record gives languageIndex -1 and turns assets, music, controls and
            // hints off.
            if ((bytes = readRecord("T3DS")) == null) {
                GameResources.assetsReady = false;
                GameResources.languageIndex = -1;
                SoundPlayer.enabled = false;
                GameState.invertedControls = false;
                GameState.hintsShown = false;
                return;
            }

            GameResources.assetsReady = (bytes[0] == 1);
            GameResources.languageIndex = bytes[1];
            SoundPlayer.enabled = (bytes[2] == 1);
            GameState.invertedControls = (bytes[3] == 1);
            GameState.hintsShown = (bytes[4] == 1);

        } else if (type == 2) {
            final byte[] bytes;
            final byte[] bytes2;
            // The game record is read only if the settings record exists. A missing "T3DR" gives
            // the defaults below, as a missing "T3DS" does.
            if ((bytes = readRecord("T3DS")) != null && (bytes2 = readRecord("T3DR")) != null) {
                // Each field is one signed byte but the distance, which takes two unsigned bytes.
                GameState.level = bytes2[0];
                GameState.lives = bytes2[1];
                GameState.speedUpgrades = bytes2[2];
                GameState.forceUpgrades = bytes2[3];
                GameState.brakeUpgrades = bytes2[4];
                GameState.distanceMeters = ((bytes2[5] & 255) << 8) + (bytes2[6] & 255);
                // Big-endian 32-bit score. The & 255 removes sign extension, so bytes
                // 0x00,0x01,0x02,0x03 decode to 66051.
                GameState.score = (((char)bytes2[7] & 255) << 24) + (((char)bytes2[8] & 255) << 16) + (((char)bytes2[9] & 255) << 8) + ((char)bytes2[10] & 255);
            } else {
                GameState.level = 1;
                GameState.lives = GameState.speedUpgrades = GameState.forceUpgrades = GameState.brakeUpgrades = GameState.distanceMeters = (GameState.score = 0);
            }
        }
    }

    /**
     * Saves a state.
     * @param type 1 if this is a configuration state, 2 if this is the saved game
     */
    public static void saveState(final int type) {
        if (type == 1) {
            SaveData.buffer = new byte[5];
            try {
                // The layout must match the reads in loadState: byte 0 assets, 1 language, 2
                // music, 3 controls, 4 hints.
                buffer[0] = (byte)(GameResources.assetsReady ? 1 : 0);
                buffer[1] = (byte)GameResources.languageIndex;
                buffer[2] = (byte)(SoundPlayer.enabled ? 1 : 0);
                buffer[3] = (byte)(GameState.invertedControls ? 1 : 0);
                buffer[4] = (byte)(GameState.hintsShown ? 1 : 0);
                writeRecord("T3DS", 5);
            } catch (Exception e) {
            }
            buffer = null;
        } else if (type == 2) {

            buffer = new byte[11];
            buffer[0] = (byte)GameState.level;
            buffer[1] = (byte)GameState.lives;
            buffer[2] = (byte)GameState.speedUpgrades;
            buffer[3] = (byte)GameState.forceUpgrades;
            buffer[4] = (byte)GameState.brakeUpgrades;
            buffer[5] = (byte)(GameState.distanceMeters >> 8);
            buffer[6] = (byte)GameState.distanceMeters;
            final int score = GameState.score;
            // Big-endian split of the score; the byte cast keeps only the low 8 bits of each
            // shift. 66051 is stored as 0,1,2,3.
            buffer[7] = (byte)(score >>> 24);
            buffer[8] = (byte)(score >> 16);
            buffer[9] = (byte)(score >> 8);
            buffer[10] = (byte)score;

            try {
                writeRecord("T3DR", buffer.length);
            } catch (Exception e) {
            }
            buffer = null;
        }
    }
}
