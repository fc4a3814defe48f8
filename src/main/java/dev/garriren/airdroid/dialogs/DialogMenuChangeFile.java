/*
 * Shows a bottom-sheet menu of actions for one file or folder path and reports the chosen action
 * to the hosting activity. newInstance() stores the path in the fragment arguments, and
 * onCreateDialog() reads it back and asks Storage whether it is a directory. onCreateDialog() then
 * wires the option views, and each click dismisses the sheet and calls
 * DialogListener.onOptionClick with that option's view id and the path. onAttach() requires the
 * activity to implement DialogListener and onDetach() clears it, so clicks depend on the fragment
 * being attached.
 */
package dev.garriren.airdroid.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snatik.storage.Storage;

import dev.garriren.airdroid.R;

public class DialogMenuChangeFile extends DialogFragment {

    private static final String PATH = "path";

    private DialogListener mListener;
    private String path;

    /**
     * Storing the path in the arguments Bundle lets it survive the system recreating the fragment,
     * since onCreateDialog() reads it back from there.
     */
    public static DialogMenuChangeFile newInstance(String path) {
        DialogMenuChangeFile dialogMenuChangeFile = new DialogMenuChangeFile();
        Bundle bundle = new Bundle();
        bundle.putString(PATH, path);
        dialogMenuChangeFile.setArguments(bundle);
        return dialogMenuChangeFile;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new BottomSheetDialog(getActivity(), getTheme());
        if (getArguments() != null) {
            this.path = getArguments().getString(PATH);
        }
        Storage storage = new Storage(getActivity());
        // This single check decides both the title text and which options are live: folders get
        // rename, delete and move-to-trash only, files also get move and copy.
        final boolean isDirectory = storage.getFile(this.path).isDirectory();
        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.update_item_dialog, null);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        ((TextView) contentView.findViewById(R.id.title)).setText(getString(isDirectory ? R.string.folder_options : R.string.file_options));
        View renameView = contentView.findViewById(R.id.rename);
        View deleteView = contentView.findViewById(R.id.delete);
        View moveView = contentView.findViewById(R.id.move);
        View copyView = contentView.findViewById(R.id.copy);
        View moveTrashView = contentView.findViewById(R.id.moveTrash);
        // Each option's layout id doubles as the action code handed to the listener, so receivers
        // compare optionId against these R.id values.
        renameView.setOnClickListener((View view) -> {
            dialog.dismiss();
            mListener.onOptionClick(R.id.rename, this.path);
        });
        deleteView.setOnClickListener((View view) -> {
            dialog.dismiss();
            mListener.onOptionClick(R.id.delete, this.path);
        });
        moveTrashView.setOnClickListener((View view) -> {
            dialog.dismiss();
            mListener.onOptionClick(R.id.moveTrash, this.path);
        });
        if (!isDirectory) {
            moveView.setOnClickListener((View view) -> {
                dialog.dismiss();
                mListener.onOptionClick(R.id.move, this.path);
            });
            copyView.setOnClickListener((View view) -> {
                dialog.dismiss();
                mListener.onOptionClick(R.id.copy, this.path);
            });
        } else {
            // For folders, move and copy are hidden rather than left visible without click
            // listeners.
            moveView.setVisibility(View.GONE);
            copyView.setVisibility(View.GONE);
        }
        // The window size is set once the dialog is shown. A width dimension of 0 falls back to
        // MATCH_PARENT, and the height is always full.
        dialog.setOnShowListener((DialogInterface dialogInterface) -> {
            int width = (int) getResources().getDimension(R.dimen.bottom_sheet_dialog_width);
            dialog.getWindow().setLayout(width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, ViewGroup.LayoutParams.MATCH_PARENT);
        });
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting activity itself must implement DialogListener; a wrong host fails at
            // attach time with a descriptive ClassCastException instead of at the first click.
            this.mListener = (DialogListener) context;
        } catch (ClassCastException unused) {
            throw new ClassCastException(context.toString() + " must implement DialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener means the fragment keeps no reference to the activity after it
        // detaches.
        this.mListener = null;
    }

    /**
     * Callback implemented by the host activity; optionId is one of R.id.rename, delete,
     * moveTrash, move or copy.
     */
    public interface DialogListener {
        void onOptionClick(int optionId, String path);
    }
}
