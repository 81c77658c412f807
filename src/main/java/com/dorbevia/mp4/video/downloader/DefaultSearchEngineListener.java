/*
 * On a dialog click, fills the activity's search engine name from the saved search settings, but
 * only while that name is still empty.
 */
package com.dorbevia.mp4.video.downloader;

import android.content.DialogInterface;

class DefaultSearchEngineListener implements DialogInterface.OnClickListener {

    WebActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (activity.searchEngineName.equals("")) {
            activity.searchEngineName = activity.searchSettings.getSearchEngineName();
        }

    }

}
