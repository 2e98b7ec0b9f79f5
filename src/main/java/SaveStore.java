import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The ranking and the link-battle win/loss counters, kept in one record of one RMS store.
 * Record layout: int MAGIC, int wins, int losses, u8 n, then n x { int score, u8 hero, long time },
 * best score first. No method throws: failures are printed and the in-memory state is kept.
 */
class SaveStore {
    private static final String STORE_NAME = "rank";
    private static final int MAGIC = 0x524B0001;
    static final int MAX_ENTRIES = 10;

    private int wins;
    private int losses;
    private Vector entries = new Vector();

    /**
     * Loads the store. Returns false (keeping the defaults) when it is missing, empty or damaged.
     */
    boolean open() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE_NAME, false);
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            byte[] data = e.hasNextElement() ? e.nextRecord() : null;
            e.destroy();
            if (data == null) {
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (in.readInt() != MAGIC) {
                return false;
            }
            int storedWins = in.readInt();
            int storedLosses = in.readInt();
            int n = in.readUnsignedByte();
            if (n > MAX_ENTRIES) {
                return false;
            }
            Vector storedEntries = new Vector();
            for (int i = 0; i < n; i++) {
                storedEntries.addElement(new RankEntry(in.readInt(), in.readUnsignedByte(), in.readLong()));
            }
            wins = storedWins;
            losses = storedLosses;
            entries = storedEntries;
            return true;
        } catch (Exception ex) {
            // RecordStoreNotFoundException on first run, or a short/damaged record.
            return false;
        } finally {
            close(rs);
        }
    }

    /**
     * Writes the current state, creating the store and its record on first use.
     */
    void commit() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(MAGIC);
            out.writeInt(wins);
            out.writeInt(losses);
            out.writeByte(entries.size());
            for (int i = 0; i < entries.size(); i++) {
                RankEntry r = (RankEntry) entries.elementAt(i);
                out.writeInt(r.score);
                out.writeByte(r.hero);
                out.writeLong(r.time);
            }
            byte[] data = bytes.toByteArray();
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            int id = e.hasNextElement() ? e.nextRecordId() : -1;
            e.destroy();
            if (id < 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(id, data, 0, data.length);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("save=").append(ex).toString());
        } finally {
            close(rs);
        }
    }

    /** Same as commit. */
    void save() {
        commit();
    }

    /**
     * Inserts the score after every entry with an equal or higher score, keeps the best
     * MAX_ENTRIES and writes the store.
     */
    void saveScore(int score, int hero) {
        int i = 0;
        while (i < entries.size() && ((RankEntry) entries.elementAt(i)).score >= score) {
            i++;
        }
        if (i >= MAX_ENTRIES) {
            return;
        }
        entries.insertElementAt(new RankEntry(score, hero, System.currentTimeMillis()), i);
        if (entries.size() > MAX_ENTRIES) {
            entries.setSize(MAX_ENTRIES);
        }
        commit();
    }

    /** The entries, best first (element 0 is rank 1), at most MAX_ENTRIES RankEntry objects. */
    Vector getEntries() {
        return entries;
    }

    int getWins() {
        return wins;
    }

    void setWins(int wins) {
        this.wins = wins;
    }

    int getLosses() {
        return losses;
    }

    void setLosses(int losses) {
        this.losses = losses;
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }
}
