/*
 * End-to-end Robolectric tests of FileDirectoryActivity. open() writes Docs/a.txt, Docs/b.txt and
 * an empty Notes folder into the external storage, launches the app, taps the sixth home tile and
 * follows the explorer that starts. The helpers read the visible row names, find a row by its
 * text, tap it, or long-press it and press an option in DialogMenuChangeFile. Each helper ends
 * with Phone.wait. Every check looks at the listed names and also at the real files and the TRASH
 * table.
 */
package dev.garriren.airdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dev.garriren.airdroid.activities.FileDirectoryActivity;
import dev.garriren.airdroid.activities.MainActivity;
import dev.garriren.airdroid.dialogs.DialogMenuChangeFile;
import dev.garriren.airdroid.host.Phone;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

    /**
     * Storage root as the test sees it. The explorer starts from the same folder through Storage.
     */
    private final File sd = Environment.getExternalStorageDirectory();

    /** Puts Docs/a.txt, Docs/b.txt and an empty Notes folder on the phone and opens the explorer. */
    private FileDirectoryActivity open() throws Exception {
        // a.txt holds "aaa" and b.txt holds "bb", so their content later shows which file ended up
        // where.
        FileUtils.write(new File(sd, "Docs/a.txt"), "aaa", StandardCharsets.UTF_8);
        FileUtils.write(new File(sd, "Docs/b.txt"), "bb", StandardCharsets.UTF_8);
        // Notes stays empty, so the root lists exactly Docs and Notes.
        new File(sd, "Notes").mkdirs();
        MainActivity main = Phone.launch();
        ((RecyclerView) main.findViewById(R.id.rcvHome)).getChildAt(5).performClick();
        // Takes the activity that the tile tap started. The explorer is not created directly.
        FileDirectoryActivity explorer = Phone.follow(main, FileDirectoryActivity.class);
        Phone.wait(Duration.ofSeconds(1));
        return explorer;
    }

    /**
     * Reads only the children the RecyclerView has attached, so the test relies on every row
     * fitting on screen.
     */
    private static String[] names(FileDirectoryActivity explorer) {
        RecyclerView list = explorer.findViewById(R.id.rcvStorage);
        String[] names = new String[list.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString();
        }
        return names;
    }

    private static View row(FileDirectoryActivity explorer, String name) {
        RecyclerView list = explorer.findViewById(R.id.rcvStorage);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when no visible row has that text.
        throw new AssertionError("no row " + name);
    }

    private static void tap(FileDirectoryActivity explorer, String name) {
        row(explorer, name).performClick();
        Phone.wait(Duration.ofSeconds(1));
    }

    /** Long-presses the row and taps the menu's option. */
    private static void menu(FileDirectoryActivity explorer, String name, int option) {
        row(explorer, name).performLongClick();
        Phone.wait(Duration.ofSeconds(1));
        // Looked up by the class name tag that the activity uses when it shows the menu.
        DialogFragment menu = (DialogFragment) explorer.getSupportFragmentManager()
                .findFragmentByTag(DialogMenuChangeFile.class.getName());
        menu.getDialog().findViewById(option).performClick();
        Phone.wait(Duration.ofSeconds(1));
    }

    /**
     * Depth-first search that returns the first EditText or null. The rename dialog's field has no
     * id, so it is found this way.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void browsesOpensAndMovesToTrash() throws Exception {
        FileDirectoryActivity explorer = open();
        // The root is sorted by name, so Docs comes before Notes.
        assertArrayEquals(new String[]{"Docs", "Notes"}, names(explorer));

        tap(explorer, "Docs");
        assertArrayEquals(new String[]{"a.txt", "b.txt"}, names(explorer));
        tap(explorer, "a.txt");
        Intent view = shadowOf(explorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The type comes from the .txt extension.
        assertEquals("text/plain", view.getType());
        // The URI comes from FileProvider, so it uses the content scheme and not a file path.
        assertEquals("content", view.getData().getScheme());

        menu(explorer, "b.txt", R.id.moveTrash);
        assertArrayEquals(new String[]{"a.txt"}, names(explorer));
        // Location of the trashed copy inside the app's own data folder.
        File trashed = new File("/data/user/0/" + explorer.getPackageName() + "/TrashApp/b.txt");
        assertEquals("bb", FileUtils.readFileToString(trashed, StandardCharsets.UTF_8));
        try (Cursor row = MainActivity.mainActivity.sqLiteTrash.rawQuery("SELECT uriOld, uriNew, datedel FROM TRASH", null)) {
            assertTrue(row.moveToFirst());
            // uriOld is the absolute original path, and uriNew is the trashed copy.
            assertEquals(new File(sd, "Docs/b.txt").getPath(), row.getString(0));
            assertEquals(trashed.getPath(), row.getString(1));
            assertFalse(row.isNull(2));
        }

        // The first Back goes from Docs up to the root. A second Back at the root finishes the
        // activity.
        explorer.onBackPressed();
        Phone.wait(Duration.ofSeconds(1));
        assertArrayEquals(new String[]{"Docs", "Notes"}, names(explorer));
        explorer.onBackPressed();
        assertTrue(explorer.isFinishing());
    }

    @Test
    public void menuRenamesCopiesMovesAndDeletes() throws Exception {
        FileDirectoryActivity explorer = open();
        tap(explorer, "Docs");

        menu(explorer, "a.txt", R.id.rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The typed name replaces "a.txt", so the positive button renames it to c.txt.
        editText(rename.getWindow().getDecorView()).setText("c.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.wait(Duration.ofSeconds(1));
        assertArrayEquals(new String[]{"b.txt", "c.txt"}, names(explorer));

        // Copy b.txt and move c.txt into Notes: each is pasted there with "Paste here".
        menu(explorer, "b.txt", R.id.copy);
        // Copy only remembers b.txt, so the test walks up and into Notes before pasting.
        explorer.onBackPressed();
        Phone.wait(Duration.ofSeconds(1));
        tap(explorer, "Notes");
        explorer.findViewById(R.id.btnPaste).performClick();
        Phone.wait(Duration.ofSeconds(1));
        assertArrayEquals(new String[]{"b.txt"}, names(explorer));
        // The paste button hides once it has been used.
        assertEquals(View.GONE, explorer.findViewById(R.id.btnPaste).getVisibility());
        explorer.onBackPressed();
        Phone.wait(Duration.ofSeconds(1));
        tap(explorer, "Docs");
        // Move also only remembers c.txt until the paste in Notes.
        menu(explorer, "c.txt", R.id.move);
        explorer.onBackPressed();
        Phone.wait(Duration.ofSeconds(1));
        tap(explorer, "Notes");
        explorer.findViewById(R.id.btnPaste).performClick();
        Phone.wait(Duration.ofSeconds(1));
        assertArrayEquals(new String[]{"b.txt", "c.txt"}, names(explorer));
        // "aaa" shows that c.txt is the renamed a.txt, carried over by the move.
        assertEquals("aaa", FileUtils.readFileToString(new File(sd, "Notes/c.txt"), StandardCharsets.UTF_8));
        // Docs keeps only b.txt. The copy left its source and the move removed c.txt.
        assertArrayEquals(new String[]{"b.txt"}, new File(sd, "Docs").list());

        // A folder's menu deletes the folder with what it holds.
        explorer.onBackPressed();
        Phone.wait(Duration.ofSeconds(1));
        // A folder goes through deleteDirectory, so Notes is removed along with b.txt and c.txt.
        menu(explorer, "Notes", R.id.delete);
        assertArrayEquals(new String[]{"Docs"}, names(explorer));
        assertFalse(new File(sd, "Notes").exists());
    }
}
