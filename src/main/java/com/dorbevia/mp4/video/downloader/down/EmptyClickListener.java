/*
 * Dialog button listener that does nothing, so its button just dismisses.
 */
package com.dorbevia.mp4.video.downloader.down;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
