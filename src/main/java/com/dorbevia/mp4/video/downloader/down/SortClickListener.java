/*
 * Sorts the activity's download list in place when a row of the sort dialog is chosen, then
 * redraws the whole list. Position 0 sorts by name and position 1 by date, and each has its own
 * int preference that flips between 0 and 1 so that repeated choices alternate between ascending
 * and descending order. The activity field is set by showSortDialog before the dialog is shown.
 * The sort is not kept: refreshList and refreshItem later insert new items at the front or end
 * without sorting.
 */
package com.dorbevia.mp4.video.downloader.down;

import android.content.DialogInterface;

import com.dorbevia.mp4.video.downloader.PrefsHelper;

import java.util.Collections;

class SortClickListener implements DialogInterface.OnClickListener {
    BaseDownloadActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int position) {
        switch (position) {
            case 0:
                // A stored 0, or no value yet, sorts ascending and stores 1; a stored 1 sorts
                // descending and stores 0. So choosing name three times sorts ascending, then
                // descending, then ascending again.
                if (PrefsHelper.getInstance(activity.getApplicationContext())
                        .getInt("sort_name", 0) == 0) {
                    PrefsHelper.getInstance(activity.getApplicationContext())
                            .putInt("sort_name", 1);
                    Collections.sort(activity.downloadItems, new DownloadItem.NameAscComparator());
                } else {
                    PrefsHelper.getInstance(activity.getApplicationContext())
                            .putInt("sort_name", 0);
                    Collections.sort(activity.downloadItems, new DownloadItem.NameDescComparator());
                }
                break;
            case 1:
                // Uses its own key, so the date toggle does not change or depend on the name
                // toggle.
                if (PrefsHelper.getInstance(activity.getApplicationContext())
                        .getInt("sort_date", 0) == 0) {
                    PrefsHelper.getInstance(activity.getApplicationContext())
                            .putInt("sort_date", 1);

                    Collections.sort(activity.downloadItems, new DownloadItem.DateAscComparator());

                } else {
                    PrefsHelper.getInstance(activity.getApplicationContext())
                            .putInt("sort_date", 0);

                    Collections.sort(activity.downloadItems, new DownloadItem.DateDescComparator());
                }
                break;
        }
        // Runs for every position, including any with no matching case.
        activity.adapter.notifyDataSetChanged();
    }
}
