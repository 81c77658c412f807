/*
 * Dialog button listener whose single action is to cancel its own dialog.
 */
package com.dorbevia.mp4.video.downloader;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
