/*
 * Shows one directory at a time as a list, with directories before files, and keeps two parallel
 * lists. displayNames feeds the adapter, and filePaths holds the path behind each row, so a
 * clicked position maps straight to its path. Clicking a readable directory lists it in place, an
 * unreadable one brings up an access-denied alert, and clicking a file returns it. The optional
 * file_filter extra is a regular expression that must match a whole file name; directories are
 * never filtered.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.FileComparator;

/**
 * Browses the file system from the root and returns the chosen file as the Serializable extra
 * "com.fenreto.android.rdpclient.file".
 */
public class FileExplorerActivity extends ListActivity
{
    private TextView pathView;
    /**
     * Regular expression read from the intent, or null to show every file.
     */
    private String fileFilter;

    /**
     * Entry i of displayNames and entry i of filePaths describe the same row, so both must always
     * be appended together.
     */
    private List displayNames = null;
    private List filePaths = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        this.fileFilter =
            intent.getStringExtra("com.fenreto.android.rdpclient.file_filter");

        setContentView(R.layout.file_explorer_view);
        this.pathView = (TextView) findViewById(R.id.path);

        listDirectory("/");
    }

    private void listDirectory(final String path)
    {
        this.pathView.setText("Location: " + path);

        File thisRoot = new File(path);

        // listFiles returns null when the path cannot be listed; an empty array is used instead,
        // so only the navigation rows appear.
        final File[] listedFiles = thisRoot.listFiles();
        final List<File> fileList =
            Arrays.asList(listedFiles != null ? listedFiles : new File[0]);
        Collections.sort(fileList, new FileComparator());

        this.displayNames = new ArrayList();
        this.filePaths = new ArrayList();

        // Below the root, two navigation rows come first: "/" jumps to the root and "../" goes to
        // the parent. For "/mnt/sdcard", "../" maps to "/mnt".
        if (!path.equals("/")) {
            this.displayNames.add("/");
            this.filePaths.add("/");

            this.displayNames.add("../");
            this.filePaths.add(thisRoot.getParent());
        }

        for (File file : fileList) {
            if (file.isDirectory()) {
                this.filePaths.add(file.getPath());
                this.displayNames.add(file.getName() + "/");
            }
        }

        for (File file : fileList) {
            if (file.isDirectory()) {
                continue;
            }
            final String fileName = file.getName();
            // String.matches needs the whole name to match. With the filter ".*\\.pem", "key.pem"
            // is listed but "key.pem.bak" is not.
            if (this.fileFilter == null || fileName.matches(this.fileFilter)) {
                this.filePaths.add(file.getPath());
                this.displayNames.add(fileName);
            }
        }

        final ArrayAdapter<String> directoryList =
            new ArrayAdapter(this, R.layout.file_explorer_item, this.displayNames);

        setListAdapter(directoryList);
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id)
    {
        // The list position indexes filePaths directly, which works only because rows were added
        // to both lists in the same order.
        final File selectedFile = new File((String) this.filePaths.get(position));
        if (selectedFile.isDirectory()) {
            if (selectedFile.canRead()) {
                listDirectory((String) this.filePaths.get(position));
            } else {
                new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.acess_denied_file_explorer_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            }
        } else {
            final Intent intent = new Intent();

            final Bundle bundle = new Bundle();
            bundle.putSerializable("com.fenreto.android.rdpclient.file", selectedFile);
            intent.putExtras(bundle);

            this.setResult(Activity.RESULT_OK, intent);
            this.finish();
        }
    }
}
