/*
 * Lists the folders of external storage one level at a time, with each folder's entries sorted by
 * name and fed to FileDirectoryAdapter. The field current holds the folder on screen; showFiles is
 * the only place that sets it, and every rename, delete, trash or paste lists current again. File
 * taps turn into a view intent with a FileProvider content URI. Menu choices from
 * DialogMenuChangeFile come back through onOptionClick, where trashing moves the file with
 * MoveToTrash and then inserts a row into MainActivity's TRASH table.
 */
package dev.garriren.airdroid.activities;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.snatik.storage.Storage;
import com.snatik.storage.helpers.OrderType;

import dev.garriren.airdroid.R;
import dev.garriren.airdroid.adapters.FileDirectoryAdapter;
import dev.garriren.airdroid.dialogs.DialogMenuChangeFile;
import dev.garriren.airdroid.helper.Helper;
import dev.garriren.airdroid.managers.Converter;
import dev.garriren.airdroid.managers.DateTime;
import dev.garriren.airdroid.managers.MoveToTrash;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * File explorer from the storage root. A tap opens a folder or a file, Back goes up a level, and a
 * long press shows DialogMenuChangeFile. Move and copy remember the file until "Paste here" is
 * tapped in the destination folder.
 */
public class FileDirectoryActivity extends AppCompatActivity implements DialogMenuChangeFile.DialogListener {

    /**
     * Storage helper used for every listing, move, copy and delete in this screen.
     */
    private Storage storage;
    private FileDirectoryAdapter adapter;
    private TextView tvTitleToolbar;
    private Button btnPaste;
    /**
     * Storage root. onBackPressed compares current with it as a string, so Back finishes the
     * activity only when the exact root string is shown.
     */
    private String root;
    /**
     * Folder on screen. It is the target folder for paste() and the folder listed again after each
     * change.
     */
    private String current;
    /**
     * Source path remembered by move or copy. paste() uses it and then sets it back to null.
     */
    private String pastePath;
    /**
     * Holds R.id.move or R.id.copy. paste() moves only when it equals R.id.move and copies for any
     * other value.
     */
    private int pasteOption;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_directory);
        storage = new Storage(this);
        root = storage.getExternalStorageDirectory();

        tvTitleToolbar = findViewById(R.id.tvTitleToolbar);
        btnPaste = findViewById(R.id.btnPaste);
        RecyclerView rcvStorage = findViewById(R.id.rcvStorage);
        ImageView imgBack = findViewById(R.id.imgBack);

        adapter = new FileDirectoryAdapter(storage, this);
        // Directories open in place through showFiles. Any other entry goes to openFile, so
        // nothing is passed to the file menu until a long press.
        adapter.setOnListener(new FileDirectoryAdapter.FileItemOnListener() {
            @Override
            public void setOnClick(File file) {
                if (file.isDirectory()) {
                    showFiles(file.getPath());
                } else {
                    openFile(file);
                }
            }

            @Override
            public void setOnLongClick(File fileView) {
                DialogMenuChangeFile.newInstance(fileView.getPath())
                        .show(getSupportFragmentManager(), DialogMenuChangeFile.class.getName());
            }
        });
        rcvStorage.setLayoutManager(new LinearLayoutManager(this));
        rcvStorage.setAdapter(adapter);
        imgBack.setOnClickListener(view -> onBackPressed());
        btnPaste.setOnClickListener(view -> paste());
        // Runs last because showFiles writes to tvTitleToolbar and adapter, and both must already
        // be set.
        showFiles(root);
    }

    private void showFiles(String path) {
        // Set before listing, so a later refresh or paste still aims at this folder.
        current = path;
        tvTitleToolbar.setText(path);
        List<File> files = storage.getFiles(path);
        Collections.sort(files, OrderType.NAME.getComparator());
        adapter.setFiles(files);
        // A full refresh is needed because setFiles swaps in a new list.
        adapter.notifyDataSetChanged();
    }

    private void openFile(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The type comes from the extension, so a.txt gives "text/plain". An unknown extension
            // gives null, and the intent then has no type.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(Helper.fileExt(file.getPath()));
            // The authority is the package name plus ".provider" and must match the authority of
            // the declared FileProvider, or getUriForFile fails.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            intent.setDataAndType(uri, type);
            // The receiving app can read the content URI only because of this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app takes the view intent for this type. The message bar
            // is anchored to the toolbar title.
            Helper.notificationBottomBar("No app can open this file", tvTitleToolbar);
        }
    }

    @Override
    public void onOptionClick(int optionId, String path) {
        File file = storage.getFile(path);
        if (optionId == R.id.rename) {
            EditText editName = new EditText(this);
            editName.setText(file.getName());
            new AlertDialog.Builder(this)
                    .setTitle(R.string.rename)
                    .setView(editName)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Rename is a move inside the same parent, so Docs/a.txt with "c.txt"
                        // typed becomes Docs/c.txt.
                        storage.move(path, new File(file.getParent(), editName.getText().toString()).getPath());
                        showFiles(current);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (optionId == R.id.delete) {
            // Folders go through deleteDirectory so that what they hold is removed too.
            if (file.isDirectory()) {
                storage.deleteDirectory(path);
            } else {
                storage.deleteFile(path);
            }
            showFiles(current);
        } else if (optionId == R.id.move || optionId == R.id.copy) {
            // Nothing changes on disk yet. The choice waits for the paste button in whichever
            // folder is shown next.
            pastePath = path;
            pasteOption = optionId;
            btnPaste.setVisibility(View.VISIBLE);
        } else if (optionId == R.id.moveTrash) {
            ContentValues cv = new ContentValues();
            cv.put("name", file.getName());
            cv.put("uriOld", path);
            cv.put("icon", file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file);
            cv.put("dateitem", Converter.format.format(file.lastModified()));
            // For a folder the size is summed with Converter.folderSize, and Converter.fileLength
            // turns the byte count into text.
            cv.put("size", Converter.fileLength(file.isDirectory() ? Converter.folderSize(file) : file.length()));
            // moveFile relocates the file and returns its new path, which is stored so the bin can
            // find the trashed copy.
            cv.put("uriNew", MoveToTrash.moveFile(this, storage, path));
            cv.put("datedel", DateTime.dateTime());
            // Needs MainActivity.mainActivity and its sqLiteTrash database to be set already,
            // since both are read through a static field.
            MainActivity.mainActivity.sqLiteTrash.insert("TRASH", null, cv);
            showFiles(current);
        }
    }

    private void paste() {
        // The target keeps the source name inside the folder on screen. With Docs/b.txt remembered
        // and Notes shown, it becomes Notes/b.txt.
        String dest = new File(current, storage.getFile(pastePath).getName()).getPath();
        if (pasteOption == R.id.move) {
            storage.move(pastePath, dest);
        } else {
            storage.copy(pastePath, dest);
        }
        // Clearing the path and hiding the button ends the pending move or copy, so a second paste
        // needs a new menu choice.
        pastePath = null;
        btnPaste.setVisibility(View.GONE);
        showFiles(current);
    }

    @Override
    public void onBackPressed() {
        if (current.equals(root)) {
            super.onBackPressed();
        } else {
            // Goes up one level. From <root>/Docs it lists <root> again.
            showFiles(new File(current).getParent());
        }
    }
}
