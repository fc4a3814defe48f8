/*
 * Walks the external storage tree recursively on a background thread, collecting files whose names
 * end in one of six document extensions. Each match becomes an ItemStorage with name, path,
 * modification date, icon and size text, and is reported as soon as it is found. onPostExecute, on
 * the UI thread, interleaves "ads" placeholders into listDocNativeAds and delivers that list. The
 * extension test is case-sensitive, so "REPORT.PDF" is skipped. With a null listener nothing is
 * reported.
 */
package dev.garriren.airdroid.asynctasks;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Environment;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.interfaces.OnLoadSuccess;
import dev.garriren.airdroid.models.ItemStorage;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DocumentAsyncTask extends AsyncTask<Void, ItemStorage, Void> {
    /**
     * Shared by every level of the recursion, since all recursive calls run on this one instance.
     */
    private ArrayList<ItemStorage> documentArrayList = new ArrayList<>();
    /**
     * Filled only in onPostExecute and never cleared.
     */
    private ArrayList<ItemStorage> listDocNativeAds = new ArrayList<>();
    private OnLoadSuccess onLoadSuccess;

    public DocumentAsyncTask(OnLoadSuccess onLoadSuccess) {
        this.onLoadSuccess = onLoadSuccess;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        documentList(Environment.getExternalStorageDirectory());
        return null;
    }

    @Override
    protected void onProgressUpdate(ItemStorage... values) {
        super.onProgressUpdate(values);
        if (onLoadSuccess != null) {
            onLoadSuccess.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Built here on the UI thread. An "ads" entry goes in after every fifth file
        // plus one at the head, so no documents still give a single "ads" entry.
        int t = 0;
        for (ItemStorage i : documentArrayList) {
            t++;
            listDocNativeAds.add(i);
            if (t % 5 == 0) listDocNativeAds.add(new ItemStorage("ads"));
        }
        listDocNativeAds.add(0, new ItemStorage("ads"));
        if (onLoadSuccess != null) {
            onLoadSuccess.onLoadSuccess(listDocNativeAds);
        }
    }

    @SuppressLint("LogNotTimber")
    public void documentList(File directory) {
        // Both formatters are created again on each call, so once per directory visited.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        // listFiles returns null for an unreadable directory or on an I/O error; such a directory
        // is skipped with no report.
        File[] files = directory.listFiles();
        if (files != null) {
            // The loop condition also checks for a cancel, so a cancelled walk stops entering new
            // files and directories at every level.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                if (files[i].isDirectory()) {
                    documentList(files[i]);
                } else {

                    if (files[i].getName().endsWith(".pdf")
                            || files[i].getName().endsWith(".doc")
                            || files[i].getName().endsWith(".docx")
                            || files[i].getName().endsWith(".xlsx")
                            || files[i].getName().endsWith(".epub")
                            || files[i].getName().endsWith(".txt")) {

                        ItemStorage itemStorage = new ItemStorage();
                        itemStorage.setName(files[i].getName());
                        itemStorage.setUri(files[i].getPath());
                        // DateFormat.format accepts the millisecond long as a Number.
                        itemStorage.setDate(simpleDateFormat.format(files[i].lastModified()));
                        itemStorage.setUri(files[i].getPath());
                        itemStorage.setIcon(R.drawable.ic_doc);
                        String size = null;
                        long len = 0;
                        len = files[i].length();
                        // Bytes under 1024, whole kB below 1,024,000, else MiB to two places with
                        // no space. 1,023,999 gives "999 kB", and 2,097,152 gives "2Mb" because
                        // "#.##" drops trailing zeros.
                        if (len < 1024) {
                            size = len + " B";
                        } else if (len >= 1024 && len < 1024000) {
                            size = len / 1024 + " kB";
                        } else if (len >= 1024000) {
                            size = decimalFormat.format((float) len / 1024 / 1024) + "Mb";
                        }
                        itemStorage.setSize(size);
                        documentArrayList.add(itemStorage);
                        // The item is added to the list before it is reported.
                        publishProgress(itemStorage);


                        // Each level's loop also checks for a cancel, so the whole walk stops.
                        if (isCancelled()) break;
                    }

                }
            }
        }
    }
}
