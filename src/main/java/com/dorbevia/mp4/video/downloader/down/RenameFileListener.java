/*
 * Handles the OK button of the rename dialog by renaming the item's file inside its own directory
 * while keeping its extension. On success it updates the item's name, writes the item back to the
 * JSON store, removes the old path from the media store, scans the new one and refreshes the
 * activity's list. item, input and activity are set by the activity before the dialog is shown.
 * The keyboard is hidden in every case.
 */
package com.dorbevia.mp4.video.downloader.down;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dorbevia.mp4.video.downloader.AppConfig;
import com.dorbevia.mp4.video.downloader.helper.util.Util;

import java.io.File;

class RenameFileListener implements DialogInterface.OnClickListener {
    DownloadItem item;
    TextView input;
    BaseDownloadActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        String val = input.getText().toString();
        File from = new File(item.getPath(), item.getName() + item.getExtension());
        File to = new File(item.getPath(), val + item.getExtension());
        // An unchanged name does nothing but hide the keyboard. With name clip, extension .mp4 and
        // input trip, clip.mp4 becomes trip.mp4 in the same directory.
        if (!item.getName().equals(val)) {
            // If the rename fails it is only logged; the item and its JSON entry keep the old
            // name.
            if (from.renameTo(to)) {
                item.setName(val);
                // Stores the item again under its id with the new name and every other field
                // unchanged.
                JsonHelper.insertItem(item.getId(), item.getUrl(), val, item.getJsonInfo(), item.getType(), item.getPath(),
                        item.getStatus(), item.getDownloadedSize(), item.getTotalSize());
                // The type is looked up from the old path so its media store entry can be removed;
                // the new path is then scanned.
                String mime = Util.getMimeType(from, activity.getContentResolver());
                Util.removeFromMediaStore(activity, from, mime);
                Util.scanFiles(activity, new String[]{to.getAbsolutePath()}, new String[]{"*/*"});
                activity.refreshList();
            } else {
                AppConfig.logWithTag("DashboardActivity", "'" + from.getName() + "' file not renamed ");
            }
        }
        // Runs for every outcome, including an unchanged name and a failed rename.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
