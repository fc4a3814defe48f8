/*
 * Robolectric tests of the recycle bin. trash() writes a file under Docs, moves it with
 * MoveToTrash.moveFile and inserts a TRASH row with the old path, the new path and a deletion date
 * set back by a chosen time. Tests open the bin from the home grid, restore or delete a row
 * through its dialog, and check the files on storage, the bin's rows and the TRASH row count.
 * relaunch starts again from SplashScreenActivity so that the purge that runs at start can be
 * checked against the 30-day limit.
 */
package dev.garriren.airdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.snatik.storage.Storage;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.activities.SplashScreenActivity;
import dev.garriren.airdroid.host.Phone;
import dev.garriren.airdroid.managers.Converter;
import dev.garriren.airdroid.managers.MoveToTrash;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    /**
     * Milliseconds in one day, used to date entries in the past.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final File sd = Environment.getExternalStorageDirectory();

    /** Moves Docs/name to the trash as the screens do, deleted the given time ago: the trashed file. */
    private File trash(MainActivity main, String name, long ago) throws Exception {
        File file = new File(sd, "Docs/" + name);
        // The file's content is its own name, so a restore can be checked by reading it back.
        FileUtils.write(file, name, StandardCharsets.UTF_8);
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("uriOld", file.getPath());
        cv.put("uriNew", MoveToTrash.moveFile(main, new Storage(main), file.getPath()));
        // The deletion date is formatted with the app's own Converter.format, so the purge parses
        // it the same way it parses dates the screens write.
        cv.put("datedel", Converter.format.format(System.currentTimeMillis() - ago));
        main.sqLiteTrash.insert("TRASH", null, cv);
        // Returns the trashed copy at the path that moveFile gave.
        return new File(cv.getAsString("uriNew"));
    }

    private static long rows(MainActivity main) {
        return DatabaseUtils.queryNumEntries(main.sqLiteTrash, "TRASH");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, sleeping 50 ms and advancing the phone 100 ms each time.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Phone.wait(Duration.ofMillis(100));
        }
    }

    /** Opens the bin from the home grid and waits for its rows. */
    private static RecyclerView openBin(MainActivity main, int count) throws InterruptedException {
        ((RecyclerView) main.findViewById(R.id.rcvHome)).getChildAt(6).performClick();
        // The bin is child 6 of the home grid. After a second of phone time, the helper waits
        // until the number of named rows matches, so ads slots are not counted.
        Phone.wait(Duration.ofSeconds(1));
        RecyclerView bin = main.findViewById(R.id.rcvBin);
        waitFor(() -> names(bin).size() == count);
        return bin;
    }

    private static List<String> names(RecyclerView bin) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bin.getChildCount(); i++) {
            TextView name = bin.getChildAt(i).findViewById(R.id.tvNameFile);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Taps the bin row and the dialog's option: R.id.tvDelete, or R.id.tvMoveTrash (restore). */
    private static void choose(RecyclerView bin, String name, int option) {
        // A plain click on the row opens its dialog; then the option is tapped in the latest
        // dialog and a second passes for the file work.
        for (int i = 0; i < bin.getChildCount(); i++) {
            TextView row = bin.getChildAt(i).findViewById(R.id.tvNameFile);
            if (row != null && row.getText().toString().equals(name)) {
                bin.getChildAt(i).performClick();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(option).performClick();
        Phone.wait(Duration.ofSeconds(1));
    }

    /** Starts the app again on the same phone, as the launcher does: the purge runs again. */
    private static MainActivity relaunch() {
        // The splash screen is given 4 s of phone time before MainActivity is taken from it.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Phone.wait(Duration.ofSeconds(4));
        return Phone.follow(splash, MainActivity.class);
    }

    @Test
    public void binRestoresAndDeletesForGood() throws Exception {
        MainActivity main = Phone.launch();
        trash(main, "a.txt", 0);
        File b = trash(main, "b.txt", 0);
        List<Integer> inserted = PhoneScreensTest.watchInserts(main, R.id.rcvBin);
        RecyclerView bin = openBin(main, 2);
        assertEquals(List.of("a.txt", "b.txt"), names(bin));
        // The bin announced both rows as inserted.
        assertEquals(List.of(2), inserted);

        choose(bin, "a.txt", R.id.tvMoveTrash);
        // Restore puts the original content back at the old path and removes the TRASH row.
        assertEquals("a.txt", FileUtils.readFileToString(new File(sd, "Docs/a.txt"), StandardCharsets.UTF_8));
        assertEquals(List.of("b.txt"), names(bin));
        assertEquals(1, rows(main));

        choose(bin, "b.txt", R.id.tvDelete);
        assertFalse(b.exists());
        assertEquals(List.of(), names(bin));
        assertEquals(0, rows(main));
        // After a permanent delete, only the restored file is left in Docs.
        assertArrayEquals(new String[]{"a.txt"}, new File(sd, "Docs").list());
    }

    @Test
    public void restoreRemakesTheMissingFolder() throws Exception {
        MainActivity main = Phone.launch();
        trash(main, "a.txt", 0);
        // The whole original folder is removed before the restore.
        FileUtils.deleteDirectory(new File(sd, "Docs"));
        RecyclerView bin = openBin(main, 1);

        choose(bin, "a.txt", R.id.tvMoveTrash);
        assertTrue(new File(sd, "Docs/a.txt").isFile());
        assertEquals(0, rows(main));
    }

    @Test
    public void rowsWhoseFileIsGoneLeaveTheBin() throws Exception {
        MainActivity main = Phone.launch();
        // The trashed copies are deleted behind the app's back, yet both restore and delete must
        // still clear their rows and leave Docs empty.
        trash(main, "a.txt", 0).delete();
        trash(main, "b.txt", 0).delete();
        RecyclerView bin = openBin(main, 2);

        choose(bin, "a.txt", R.id.tvMoveTrash);
        choose(bin, "b.txt", R.id.tvDelete);
        assertEquals(List.of(), names(bin));
        assertEquals(0, rows(main));
        assertArrayEquals(new String[0], new File(sd, "Docs").list());
    }

    @Test
    public void startPurgesEntriesDeleted30DaysAgo() throws Exception {
        MainActivity main = Phone.launch();
        // 40 days is past the limit and 1 day is within it.
        File old = trash(main, "old.txt", 40 * DAY);
        File recent = trash(main, "new.txt", DAY);

        MainActivity again = relaunch();
        waitFor(() -> rows(again) == 1);
        assertEquals(1, rows(again));
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertEquals(List.of("new.txt"), names(openBin(again, 1)));
    }

    @Test
    public void purgeTakesExactly30DaysAndNotLess() throws Exception {
        MainActivity main = Phone.launch();
        // Five entries, so the delivered list holds an ad slot right after the last one.
        for (int i = 1; i <= 4; i++) {
            // 30 days less a minute must survive, while exactly 30 days is purged.
            trash(main, i + ".txt", 30 * DAY - 60 * 1000);
        }
        trash(main, "5.txt", 30 * DAY);

        MainActivity again = relaunch();
        waitFor(() -> rows(again) == 4);
        assertEquals(4, rows(again));
        String[] left = new File("/data/user/0/" + again.getPackageName() + "/TrashApp").list();
        // File.list gives no set order, so the listing is sorted before it is compared.
        Arrays.sort(left);
        assertArrayEquals(new String[]{"1.txt", "2.txt", "3.txt", "4.txt"}, left);
    }

    @Test
    public void restoreOntoAnExistingFileKeepsTheEntry() throws Exception {
        MainActivity main = Phone.launch();
        File a = trash(main, "a.txt", 0);
        // A new file is written at the old path before the restore.
        FileUtils.write(new File(sd, "Docs/a.txt"), "new", StandardCharsets.UTF_8);
        RecyclerView bin = openBin(main, 1);

        choose(bin, "a.txt", R.id.tvMoveTrash);
        // The restore leaves the new file untouched and keeps both the trashed copy and its TRASH
        // row.
        assertEquals("new", FileUtils.readFileToString(new File(sd, "Docs/a.txt"), StandardCharsets.UTF_8));
        assertTrue(a.exists());
        assertEquals(List.of("a.txt"), names(bin));
        assertEquals(1, rows(main));
    }
}
