/*
 * Static helpers for turning raw values into display text and for file work. They format seconds
 * as clock time, report whether Wi-Fi or mobile data is up, sum a folder's size recursively, and
 * format byte counts. zipFolder walks a folder tree into a zip file. The shared date format is
 * also read by DateTime to stamp the current time.
 */
package dev.garriren.airdroid.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import dev.garriren.airdroid.models.ItemAction;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Converter {

    /**
     * Month/day/year with 24-hour time; DateTime.dateTime() formats the current time with this
     * instance.
     */
    public static SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    public static ArrayList<ItemAction> actions = new ArrayList<>();
    public static String CONTENT;
    public static final String ERROR = "ERROR";
    public static final String MOBILE = "3G";
    public static final String WIFI = "WIFI";

    @SuppressLint("DefaultLocale")
    public static String convertTimes(int i) {
        int hour = i / 3600;
        int minute = (i % 3600) / 60;
        int second = i % 60;
        if (hour == 0) {
            return String.format("%02d:%02d", minute, second);
        } else {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
    }

    /**
     * Kiem tra ket noi mang
     */
    public static String checkInternet(Context context) {
        // Wi-Fi is checked first, so it wins when both networks are up, and a network that is
        // still connecting counts. A missing ConnectivityManager, or neither network active, gives
        // ERROR.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifi != null && wifi.isConnectedOrConnecting()) {
                return WIFI;
            } else if (mobile != null && mobile.isConnectedOrConnecting()) {
                return MOBILE;
            }
        }
        return ERROR;
    }

    /**
     * Dua vao thu muc lay tong kich thuoc cac file ben trong
     */
    public static long folderSize(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which counts as 0.
        // Subfolders are added through recursion.
        long length = 0;
        File[] listFile = file.listFiles();
        if (listFile == null)
            return length;
        for (File value : listFile) {
            if (value.isFile()) {
                length = length + value.length();
            } else {
                length = length + folderSize(value);
            }
        }

        return length;
    }

    /**
     * Lay kich thuc file
     */
    public static String fileSize(File file) {
        // Lengths from 1024 up to just under 1024000 show whole kB by integer division, so 5000
        // gives "4 kB". Larger lengths show whole megabytes with "Mb" and no space, so 3000000
        // gives "2Mb".
        String s = null;
        long length = file.length();
        if (length < 1024) {
            s = length + " B";
        } else if (length >= 1024 && length < 1024000) {
            s = length / 1024 + " kB";
        } else if (length >= 1024000) {
            s = length / 1024 / 1024 + "Mb";
        }
        return s;
    }

    public static String fileLength(long length) {
        String s = null;

        // The size bands change at 1024, 1024000 and 1024000000, but values are divided by powers
        // of 1024 and keep up to two decimals. For example, 1536 gives "1.5 KB" and 5000000 gives
        // 4.768…, shown as "4.77 MB".
        if (length < 1024) {
            s = length + " B";
        } else if (length >= 1024 && length < 1024000) {
            s = getNumberAfterDot((float) (length / 1024.0)) + " KB";
        } else if (length >= 1024000 && length < 1024000000) {
            s = getNumberAfterDot((float) (length / 1024.0 / 1024.0)) + " MB";
        } else if (length >= 1024000000) {
            s = getNumberAfterDot((float) (length / 1024.0 / 1024.0 / 1024.0)) + " GB";
        }
        return s;
    }

    public static String getNumberAfterDot(float f) {
        // "#.##" drops trailing zeros, so 2.0 gives "2", and it uses the default locale's decimal
        // separator.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return decimalFormat.format(f);
    }


    /**
     * Zips the files of srcFolder and of its subfolders into destZipFile plus ".zip". Each entry is
     * named by its path relative to srcFolder. IO errors are only logged.
     */
    static public void zipFolder(String srcFolder, String destZipFile) {
        ZipOutputStream zip = null;
        FileOutputStream fileWriter = null;
        FileInputStream in = null;

        try {
            fileWriter = new FileOutputStream(destZipFile + ".zip");
            zip = new ZipOutputStream(fileWriter);
            File folder = new File(srcFolder);
            ArrayList<File> listFiles = new ArrayList<>(Arrays.asList(folder.listFiles()));
            Log.d("cuong", "Zip directory: " + folder.getName());

            // The list grows while it is walked, because each directory's children are appended to
            // its end. This covers the whole tree in breadth-first order without recursion.
            // Directories get no entry of their own, so empty folders are not kept.
            for (int i = 0; i < listFiles.size(); i++) {
                if (listFiles.get(i).isDirectory()) {
                    File[] children = listFiles.get(i).listFiles();
                    if (children != null)
                        listFiles.addAll(Arrays.asList(children));
                    continue;
                }
                byte[] buffer = new byte[1024];
                in = new FileInputStream(listFiles.get(i));
                // The entry name drops the source folder path and the separator after it. With
                // srcFolder "/a/b", the file "/a/b/c/d.txt" becomes "c/d.txt".
                zip.putNextEntry(new ZipEntry(listFiles.get(i).getPath().substring(folder.getPath().length() + 1)));
                int length;

                while ((length = in.read(buffer)) > 0) {
                    zip.write(buffer, 0, length);
                }
                zip.closeEntry();
                in.close();

            }

            // Closing the ZipOutputStream writes the archive's central directory, which a zip
            // reader needs in order to list the entries.
            zip.close();
        } catch (IOException e) {
            Log.e("cuong", e.getMessage());
        } finally {
            // After an exception, this closes whichever of the input, zip and file streams are
            // still open, without throwing.
            IOUtils.closeQuietly(in, zip, fileWriter);
        }
    }


}
