package com.drasaro.calefacionenlinea.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * AssetDatabaseOpenHelper
 *
 * Helper class to copy a Database file located in the assets path to the internal ones.
 * so it will not be created on each application restart.
 */

public class AssetDatabaseOpenHelper {

    private Context context;
    private static final String DB_NAME = "comunas.db";

    public AssetDatabaseOpenHelper(Context context) {
        this.context = context;
    }

    /**
     * Copies the bundled asset only when no database file exists yet, so later launches reuse the
     * internal copy; the result is always opened read-only.
     */
    public SQLiteDatabase openDatabase() {
        File dbFile = context.getDatabasePath(DB_NAME);

        if (!dbFile.exists()) {
            try {
                // Opening and closing an empty database first creates the databases directory, so
                // the FileOutputStream in copyDatabase has a parent folder to write into.
                SQLiteDatabase checkDB = context.openOrCreateDatabase(DB_NAME + ".part", Context.MODE_PRIVATE, null);
                if (checkDB != null) {
                    checkDB.close();
                }
                // The empty file just created is overwritten here by the asset bytes and takes the
                // database's name only once complete, so a failed copy is made again next time.
                copyDatabase(dbFile);
            } catch (IOException e) {
                // A failed copy surfaces as an unchecked exception, so callers never receive a
                // half-built database silently.
                throw new RuntimeException("Error creating source database", e);
            }
        }

        return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private void copyDatabase(File dbFile) throws IOException {
        InputStream is = context.getAssets().open(DB_NAME);
        File partFile = new File(dbFile.getPath() + ".part");
        OutputStream os = new FileOutputStream(partFile);

        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at end of stream; the loop copies in 1024-byte chunks until then.
        while ((read = is.read(buffer)) > 0) {
            os.write(buffer, 0, read);
        }

        os.flush();
        os.close();
        is.close();
        partFile.renameTo(dbFile);
    }

}
