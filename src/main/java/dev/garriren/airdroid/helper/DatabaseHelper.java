/*
 * Copies a bundled SQLite database from the app's assets into the platform's default database
 * location the first time it is needed, then opens it. Once the file exists, later calls skip the
 * copy and only open it. If the asset cannot be opened, an empty database is created at that path
 * instead. If copying fails partway, the partial file is deleted and an SQLiteException is thrown.
 */
package dev.garriren.airdroid.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper {

    /**
     * cop file DB vao vi tri DB mac dinh
     */
    public static SQLiteDatabase loadDatabase(String dbName, Context context) {
        File databasePath = context.getDatabasePath(dbName);

        // Only a missing file triggers the copy; an existing file is opened as it is, even if the
        // asset differs.
        if (!databasePath.exists()) {
            if (!databasePath.getParentFile().exists())
                databasePath.getParentFile().mkdir();

            InputStream myInput = null;
            try {
                myInput = context.getAssets().open(dbName);
            } catch (IOException e2) {
                e2.printStackTrace();
                // With no asset of that name, an empty database is created at the target path, so
                // later calls find the file present and never try the copy again.
                return SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            }

            OutputStream myOutput = null;
            try {
                myOutput = new FileOutputStream(databasePath);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }

            byte[] buffer = new byte[8192];
            int length;
            IOException copyError = null;
            try {
                // read returns -1 at end of stream, which ends the loop; data moves in chunks of
                // up to 8192 bytes.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                copyError = e1;
            }

            try {

                // Both streams are closed before the error check, so the partial file is no longer
                // held open when it is deleted.
                myInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                myOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A partial copy is removed and not opened, so the next start copies the asset again.
            if (copyError != null) {
                databasePath.delete();
                throw new SQLiteException("Copying " + dbName + " failed", copyError);
            }
        }

        return SQLiteDatabase.openOrCreateDatabase(databasePath, null);
    }

}
