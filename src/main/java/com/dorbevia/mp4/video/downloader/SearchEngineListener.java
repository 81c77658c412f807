/*
 * Turns a pick from the search engine list into settings and a display name. The clicked position
 * is saved to searchSettings first. Position 0 is then handed to the activity's custom-engine
 * selection, while positions 1 to 13 each set a fixed name. The activity field must be set before
 * any click, and the case order must stay in step with the order of the list the user picks from.
 */
package com.dorbevia.mp4.video.downloader;

import android.content.DialogInterface;

class SearchEngineListener implements DialogInterface.OnClickListener {

    WebActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The raw position is stored before the switch, so position 0 and values outside 0–13 are
        // saved too.
        activity.searchSettings.setSearchEngine(which);
        // A position outside 0–13 matches no case and leaves searchEngineName unchanged; for
        // example, which = 2 stores 2 and sets the third entry's name.
        switch (which) {
            case 0:
                // No name is set here; that is left to selectCustomSearchEngine.
                activity.selectCustomSearchEngine();
                break;
            case 1:

                activity.searchEngineName = "Google";
                break;
            case 2:

                activity.searchEngineName = "Bing";
                break;
            case 3:

                activity.searchEngineName = "Yahoo";
                break;
            case 4:

                activity.searchEngineName = "Dailymotion";
                break;
            case 5:

                activity.searchEngineName = "Vimeo";
                break;
            case 6:

                activity.searchEngineName = "Sogou";
                break;
            case 7:

                activity.searchEngineName = "Baidu";
                break;
            case 8:

                activity.searchEngineName = "Metacafe";
                break;
            case 9:

                activity.searchEngineName = "Pandora";
                break;
            case 10:

                activity.searchEngineName = "FC2";
                break;
            case 11:

                activity.searchEngineName = "SoundCloud";
                break;
            case 12:

                activity.searchEngineName = "NicoNico";
                break;
            case 13:

                activity.searchEngineName = "Yandex";
                break;
        }

    }

}
