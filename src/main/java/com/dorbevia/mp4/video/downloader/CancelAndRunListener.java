/*
 * Closes the dialog, then calls onDialogAccepted on the activity field, which must be set before
 * any click.
 */
package com.dorbevia.mp4.video.downloader;

import android.content.DialogInterface;

class CancelAndRunListener implements DialogInterface.OnClickListener {

    WebActivity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.cancel();
        activity.onDialogAccepted();
    }

}
