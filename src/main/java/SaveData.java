/*
 * Keeps fourteen ints in a record of the "Nate" record store. The constructor opens or creates the
 * store and then calls load. When the store holds no records, load fills defaults and adds them as
 * a new record; otherwise it reads the record back. save writes the array as 56 bytes of ints,
 * either overwriting the remembered recordId or appending a new record. If the store cannot be
 * opened, load and save do nothing, and values stays all zeros.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveData {

    private int recordId;
    private RecordStore store = null;
    public int[] values = null;

    public SaveData() {
        values = new int[14];
        
        try {
            this.store = RecordStore.openRecordStore("Nate", true);
        } catch (Exception ignored) {
        }
        load();
    }

    public final void load() {
        if (store == null) {
            return;
        }

        DataInputStream isReader = null;
        byte[] vals = null;

        try {
            if (store.getNumRecords() == 0) {
                setDefaults();
                // Passing false appends the record and stores its id, so later save(true) calls
                // overwrite that same record.
                save(false);
            } else {
                // Takes the id just before the next one to be assigned, so a next id of 4 reads
                // record 3.
                recordId = store.getNextRecordID();

                if (recordId > 0) {
                    recordId--;
                }

                vals = store.getRecord(recordId);

                if (vals == null) {
                    setDefaults();
                } else {
                    isReader = new DataInputStream(new ByteArrayInputStream(vals));

                    // A record shorter than 56 bytes throws EOFException, which the catch below
                    // prints, keeping the ints already read.
                    for (int i = 0; i < 14; i++) {
                        values[i] = isReader.readInt();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }

        vals = null;
        isReader = null;
        System.gc();
    }

    public final boolean save(boolean update) {
        if (store == null) {
            return false;
        }

         ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(out);
        try {
            for (int i = 0; i < 14; i++) {
                dout.writeInt(values[i]);
            }
        } catch (IOException ioe) {
          System.out.println(ioe.getMessage());
            ioe.printStackTrace();
        }


        byte[] data = out.toByteArray();
        try {
            if (update) {
                // Overwrites the record whose id was set by load or by an earlier append.
                store.setRecord(recordId, data, 0, data.length);
            } else {
                recordId = store.addRecord(data, 0, data.length);
            }
        } catch (RecordStoreException ex) {
            System.out.println(ex);
          ex.printStackTrace();
            return false;
        }
         dout = null;
        out = null;
        
        data = null;
        System.gc();
        return true;
    }

    private void setDefaults() {
        values[0] = 0;
        values[1] = 0;
        values[2] = 1;
        values[3] = 1000;
        values[4] = 700;
        values[5] = 500;
        values[6] = 200;
        values[7] = 0;
        values[8] = 0;
        values[9] = 0;
        values[10] = 0;
        values[11] = 0;
        values[12] = 0;
        values[13] = 1;
        
    }
    
   
}
