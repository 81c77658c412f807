/*
 * Shows the download list in a RecyclerView and turns taps and menu choices into file actions,
 * download service starts and task cancellations. downloadItems is the shared list: refreshList
 * merges entries from JsonHelper into it, refreshItem replaces or inserts single items sent by
 * local broadcasts to DownloadReceiver, and the remove dialog and AsyncDelete take items out of
 * it, each followed by an adapter notification. Running tasks are looked up by item id in
 * Maps.tasks to cancel or restart them. setupRecyclerView creates the receiver and adapter, so it
 * has to run before onResume or any click. onResume registers the receiver and sets active, and
 * onPause undoes both.
 */
package com.dorbevia.mp4.video.downloader.down;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.dorbevia.mp4.video.downloader.App;
import com.dorbevia.mp4.video.downloader.AppConfig;
import com.dorbevia.mp4.video.downloader.BaseActivity;
import com.dorbevia.mp4.video.downloader.Mp4Service;
import com.dorbevia.mp4.video.downloader.R;
import com.dorbevia.mp4.video.downloader.helper.MyIntents;
import com.dorbevia.mp4.video.downloader.helper.util.Util;
import com.dorbevia.mp4.video.downloader.view.SpacesItemDecoration;
import com.matsuhiro.android.download.DownloadTask;
import com.matsuhiro.android.download.Maps;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class BaseDownloadActivity extends BaseActivity implements DownloadsAdapter.ItemClickListener {
    /**
     * Tag used when logging from togglePause and deleteDownloadFile.
     */
    protected final String logTag = "DashboardActivity";
    /**
     * True between onResume and onPause; refreshList and refreshItem only change downloadItems
     * while it is true, though both still recount waiting items.
     */
    public boolean active = true;
    /**
     * The same list object is handed to the adapter in setupRecyclerView, so any change here shows
     * only after a notify call; SortClickListener also sorts it in place.
     */
    protected ArrayList<DownloadItem> downloadItems = new ArrayList<>();
    DownloadReceiver downloadReceiver;
    /**
     * Set by onClick and showActionMenu and read later by the bottom-sheet listener, so a menu
     * choice acts on the last item tapped.
     */
    protected DownloadItem selectedItem = null;
    // menu action indices that are blocked for the selected item
    Integer[] blockedActions = null;
    /**
     * Lets onPause skip unregisterReceiver when registration failed or never happened.
     */
    protected boolean receiverRegistered = false;
    protected RecyclerView recyclerView;
    protected DownloadsAdapter adapter;
    String queueLogTag = "QueueFragment";
    /**
     * Created with the activity, so its posts run on the UI thread; onDestroy clears every pending
     * post.
     */
    final Handler handler = new Handler();


    /**
     * A completed item is opened with a MIME type chosen from its extension, any other status
     * opens the action menu, and a null status does nothing.
     */
    @Override
    public void onClick(View view, int position) {
        // Ignores a position past the adapter's end, such as a click that arrives after a removal.
        if (adapter.getItemCount() > position) {
            selectedItem = adapter.getItem(position);
            if (selectedItem.getStatus() == null)
                return;
            if (selectedItem.getStatus().equals("STATUS_COMPLETED")) {
                AppConfig.log("path " + selectedItem.getPath() + " filename " + selectedItem.getName()  + selectedItem.getExtension());
                // The stored extension is appended straight to the name with no separator added,
                // and the file is looked up inside the item's path.
                File file = new File(selectedItem.getPath(), selectedItem.getName()  + selectedItem.getExtension());
                // The lower-cased extension is tested against the audio, video and image lists in
                // that order; a match builds the type as prefix plus extension, so an extension of
                // mp4 found in the video list gives video/mp4, and anything else falls back to
                // MimeTypeMap, which can return null.
                String extension = Util.getExtension(file.getName()).toLowerCase();
                String mimeType = null;
                if (Util.getAudioExtensions().contains(extension))
                    mimeType = "audio/" + extension;
                else if (Util.getVideoExtensions().contains(extension))
                    mimeType = "video/" + extension;
                else if (Util.getImageExtensions().contains(extension))
                    mimeType = "image/" + extension;
                else
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                openFile(file, mimeType);
            } else
                showActionMenu(position);
        }
    }

    @Override
    public void onLongClick(View view, int position) {
        // A long press opens the menu for every status, including completed items that a plain tap
        // would open.
        showActionMenu(position);
    }

    /**
     * The menu is not shown while App.busy is set, which setProgressVisible does for the length of
     * a background delete.
     */
    private void showActionMenu(final int position) {
        if (adapter.getItemCount() > position && !App.busy) {
            selectedItem = adapter.getItem(position);
            // With a null status, blockedActions keeps its previous value. While it is null, every
            // menu choice is ignored.
            if (selectedItem.getStatus() != null) {
                // Indices match the listener below: 0 redownload, 1 send and rename, 2 remove, 3
                // remove with delete, 4 pause or resume. So an in-progress or paused item may only
                // be paused, resumed or deleted; a failed one may be redownloaded or removed; a
                // completed one allows all but pause; queued, connected, retry and any other
                // status allow only remove.
                if (selectedItem.getStatus().equals("STATUS_IN_PROGRESS") || selectedItem.getStatus().equals("STATUS_PAUSED")) {
                    blockedActions = new Integer[]{0, 1, 2};
                } else if (selectedItem.getStatus().equals("STATUS_FAILED")) {
                    blockedActions = new Integer[]{1, 3, 4};
                } else if (selectedItem.getStatus().equals("STATUS_COMPLETED")) {
                    blockedActions = new Integer[]{4};
                } else if (selectedItem.getStatus().equals("STATUS_QUEUED") || selectedItem.getStatus().equals("DATA_STATUS_CONNECTED") || selectedItem.getStatus().equals("DATA_STATUS_RETRY")) {
                    blockedActions = new Integer[]{0, 1, 3, 4};
                } else
                    blockedActions = new Integer[]{0, 1, 3, 4};
            }

            // The sheet is built from the download_item menu resource, and the listener receives
            // the chosen menu item's id as which.
            new BottomSheet.Builder(this).title(selectedItem.getName()).sheet(R.menu.download_item).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each case acts only when blockedActions is set and does not hold that
                    // action's index.
                    switch (which) {
                        case R.id.pause_resume:
                            if (blockedActions != null)
                                if (!Arrays.asList(blockedActions).contains(4))
                                    togglePause(selectedItem);
                            break;
                        case R.id.redownload:
                            if (blockedActions != null)
                                if (!Arrays.asList(blockedActions).contains(0)) {
                                    // A failed item is restarted with the RESTART command and any
                                    // other with "-"; both paths cancel its task and drop its JSON
                                    // entry first.
                                    if (selectedItem.getStatus() != null) {
                                        if (selectedItem.getStatus().equals("STATUS_FAILED")){
                                            startDownloadService(selectedItem, "RESTART");
                                        }else
                                            startDownloadService(selectedItem, "-");
                                    }
                                }
                            break;
                        case R.id.send:
                            if (blockedActions != null)
                                if (!Arrays.asList(blockedActions).contains(1))
                                    shareItem(selectedItem);
                            break;
                        case R.id.remove:
                            if (blockedActions != null)
                                if (!Arrays.asList(blockedActions).contains(2))
                                    confirmRemove(selectedItem);
                            break;
                        case R.id.remove_delete:
                            if (blockedActions != null)
                                if (!Arrays.asList(blockedActions).contains(3))
                                    confirmDelete(selectedItem);
                            break;
                        case R.id.rename:
                            // Like send, rename needs the finished file.
                            if (blockedActions != null)
                                if (!Arrays.asList(blockedActions).contains(1))
                                    showRenameDialog(selectedItem);
                            break;
                    }
                }
            }).show();

        }
    }

    /**
     * Asks for the new base name of the item's file.
     */
    void showRenameDialog(DownloadItem item) {
        // The listener gets the item, the input field and this activity through its fields before
        // the dialog shows, because its onClick reads all three.
        RenameFileListener listener = new RenameFileListener();
        listener.item = item;
        listener.input = new EditText(this);
        // Prefilled with the base name only; the extension is kept by the listener.
        listener.input.setText(item.getName());
        listener.activity = this;
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle(R.string.rename)
                .setView(listener.input)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, new EmptyClickListener())
                .show();
    }

    /**
     * Sorts the list by name or by date; each choice flips its order.
     */
    public void showSortDialog() {
        // The listener needs the activity to reach the preferences, the list and the adapter.
        SortClickListener listener = new SortClickListener();
        listener.activity = this;
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setTitle(R.string.sort)
                .setItems(R.array.long_click_arr, listener)
                .show();
    }

    public void setupRecyclerView(){
        // Only created here; onResume registers it.
        downloadReceiver = new DownloadReceiver();
        refreshInterval = 10;
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // A span count of 1 lays the items out in a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter reads downloadItems directly, so this activity's list changes reach it
        // through notify calls.
        adapter = new DownloadsAdapter(downloadItems, getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
        if(downloadItems.size()>0)
            findViewById(R.id.empty).setVisibility(View.GONE);
        // Reposts itself every 60000 ms (one minute) until onDestroy removes it. While the screen
        // is inactive, refreshList only recounts waiting items.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshList();
                handler.postDelayed(this,60000);
            }
        },60000);

    }

    /**
     * The MIME type comes from the item's type string; a type matching none of the four leaves the
     * intent without a type.
     */
    public void shareItem(final DownloadItem item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (item.getType().equals("DATA_VIDEO"))
            intent.setType("video/*");
        if (item.getType().equals("DATA_AUDIO"))
            intent.setType("audio/*");
        if (item.getType().equals("DATA_IMAGE"))
            intent.setType("image/*");
        if (item.getType().equals("DATA_DOC"))
            intent.setType("doc/*");
        // The shared stream is a file URI built from the path plus name plus extension, the same
        // file onClick opens.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getPath(), item.getName() + item.getExtension())));

        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * Takes the item out of the list and the JSON store after confirmation but leaves its file on
     * disk, unlike confirmDelete.
     */
    public void confirmRemove(final DownloadItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(item.getName());
        builder.setMessage(getString(R.string.confirm));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (downloadItems.contains(item))
                    downloadItems.remove(item);
                // Only unfinished items have the task registered under their id cancelled.
                if(!item.getStatus().equals("STATUS_COMPLETED"))
                if (Maps.tasks.containsKey(item.getId())) {
                    DownloadTask downloadTask = Maps.tasks.get(item.getId());
                    if (downloadTask != null)
                        downloadTask.cancel();
                }
                // The JSON entry goes before refreshList runs, otherwise refreshList would find it
                // in the store and add the item back.
                JsonHelper.removeItem(item.getId());
                refreshList();
                adapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog is skipped while the activity is finishing, since it would have no live
        // window to attach to.
        if(!isFinishing())
            builder.show();
    }

    /**
     * The actual cancel and file deletion run in AsyncDelete, off the UI thread.
     */
    public void confirmDelete(final DownloadItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(item.getName());
        builder.setMessage(getString(R.string.delete_files));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new AsyncDelete().execute(item);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if(!isFinishing())
            builder.show();
    }

    /**
     * In progress: the item is marked paused, and its task is cancelled and the paused status
     * broadcast only if a task is registered for its id. Paused: a new task replaces the map entry
     * and starts. Null status: the item is handed to the service with "AUTO". Any other status only
     * triggers a refresh.
     */
    protected void togglePause(final DownloadItem item) {
        if (item.getStatus() != null) {
            if (item.getStatus().equals("STATUS_IN_PROGRESS")) {
                // The status changes on the item even when no task is registered for it.
                item.setStatus("STATUS_PAUSED");
                if (Maps.tasks.containsKey(item.getId())) {
                    DownloadTask downloadTask = Maps.tasks.get(item.getId());
                    if (downloadTask != null) {
                        downloadTask.cancel();
                        Mp4Service.broadcastItemStatus(item, "STATUS_PAUSED", null);
                    }
                }
            } else if (item.getStatus().equals("STATUS_PAUSED")) {
                try {
                    // A fresh task with the current time replaces any old map entry, so a later
                    // pause or remove finds and cancels this one.
                    DownloadTask downloadTask = new DownloadTask(App.context, item.getId(), item.getUrl(), item.getName(), item.getPath(), item.getExtension(), item.getType(), Mp4Service.downloadListener, false, System.currentTimeMillis());
                    Maps.tasks.put(item.getId(), downloadTask);
                    // THREAD_POOL_EXECUTOR lets several downloads run at once; plain execute is
                    // the only choice below API 11, where executeOnExecutor does not exist.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        downloadTask.execute();
                    }
                } catch (Exception ex) {
                    // A failure to build or start the task is only logged, and the item stays
                    // marked paused.
                    if (ex.getMessage() != null)
                        AppConfig.logWithTag(logTag, "exception download task fragment " + ex.getMessage());
                }
            }
        } else {
            startDownloadService(item, "AUTO");
        }
        // Runs after every branch, so a restarted or newly queued item can be picked up from the
        // JSON store.
        refreshList();
    }

    /**
     * Deletes one item in the background: onPreExecute sets the busy flag, doInBackground cancels
     * the task and removes the file, and onPostExecute reports the result and drops the item from
     * the store and the list.
     */
    public class AsyncDelete extends AsyncTask<DownloadItem, Void, Boolean> {
        DownloadItem item;
        File file;

        protected AsyncDelete() {
        }

        @Override
        protected Boolean doInBackground(DownloadItem... items) {
            return deleteItem(items);
        }

        protected Boolean deleteItem(DownloadItem... items) {
            // Only the first argument is handled; confirmDelete passes exactly one item.
            item = items[0];

            if (Maps.tasks.containsKey(item.getId())) {
                DownloadTask downloadTask = Maps.tasks.get(item.getId());
                if (downloadTask != null)
                    downloadTask.cancel();
            }
            // False covers both a failed file delete and an in-progress item whose file still
            // exists.
            return deleteDownloadFile(item);
        }

        protected void handleResult(Boolean result) {
            if (result) {
                onDeleteSucceeded(item, file);
            } else
                onDeleteFailed(item, file);
            // The busy flag is cleared whatever the result, so the action menu becomes usable
            // again.
            setProgressVisible(BaseDownloadActivity.this, false);
            // The entry and list item are removed even when the delete failed, so the item leaves
            // the list either way.
            JsonHelper.removeItem(item.getId());
            if (downloadItems.contains(item))
                downloadItems.remove(item);
            refreshList();
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            setProgressVisible(BaseDownloadActivity.this, true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

    }

    @Override
    public void rateApp() {
        try {
            // Tries the store app first and falls back to the web page when no app handles the
            // market URI.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + App.context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + App.context.getPackageName())));
        }
    }

    @Override
    public void shareText(String text) {
        // Sends the text through a chooser with the share string as both subject and chooser
        // title.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, App.context.getResources().getString(R.string.share));
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before refreshList so the merge from the JSON store actually runs.
        active = true;
        refreshList();
        // Broadcasts arrive only between onResume and onPause; changes made while paused are
        // picked up by the refreshList call above.
        toggleReceiver(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // From now on refreshList and refreshItem skip list changes and only recount waiting
        // items.
        active = false;
        toggleReceiver(false);
    }

    @Override
    protected void onDestroy() {
        // Stops the one-minute refresh so it does not run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Dispatches on the intent action; each action is tested on its own, and all five are the ones
     * added in toggleReceiver.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }

        private void handleIntent(final Intent intent) {
            if (intent != null && intent.getAction().equals(MyIntents.DOWNLOAD_ACTION)) {
                // A status update needs both the REFRESH extra and the item; the optional error
                // text is handed on to refreshItem.
                if (intent.hasExtra(MyIntents.REFRESH)) {
                    AppConfig.log("intent received in base download to refresh");
                    if (intent.hasExtra(MyIntents.DATA)) {
                        final DownloadItem item = intent.getParcelableExtra(MyIntents.DATA);
                        if (item != null) {
                            String error = null;
                            if (intent.hasExtra(MyIntents.ERROR))
                                error = intent.getStringExtra(MyIntents.ERROR);
                            refreshItem(item, error);
                        }
                    } else
                        AppConfig.log("intent received in base download to refresh no data found");
                }

            }
            if (intent != null && intent.getAction().equals(MyIntents.ADD_WAIT)) {
                if (intent.hasExtra(MyIntents.DATA)) {
                    final DownloadItem item = intent.getParcelableExtra(MyIntents.DATA);
                    if (item != null) {
                        String json = JsonHelper.readJson();
                        // The URL is looked up as plain text inside the stored JSON, and then
                        // against every listed item; a match at either step drops the broadcast.
                        if (!json.contains(item.getUrl())) {
                            AppConfig.log("Intent received for ADD_WAIT  " + item.getUrl());
                            String error = null;
                            if (intent.hasExtra(MyIntents.ERROR))
                                error = intent.getStringExtra(MyIntents.ERROR);
                            for (DownloadItem downloadItem : downloadItems) {
                                if (downloadItem.getUrl().equals(item.getUrl()))
                                    return;
                            }

                            if (!downloadItems.contains(item)) {
                                // refreshItem appends a DATA_STATUS_WAITING item, and the recount
                                // then adds it to the app-wide waiting total.
                                refreshItem(item, error);
                                updateWaitingCount();
                            }
                        }
                    }
                }

            }
            // Rebuilds the list wholesale from the JSON store on the UI thread, leaving out
            // entries with a null status, and recounts the waiting items it dropped.
            if (intent != null && intent.getAction().equals(MyIntents.REMOVE_WAIT)) {
                // Runs on the UI thread because it empties and refills the list the adapter is
                // reading.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppConfig.log("remove waiting called");
                            downloadItems.clear();
                            for (final DownloadItem item : JsonHelper.listItems()) {
                                if (item.getStatus() == null)
                                    continue;
                                if(!downloadItems.contains(item)){
                                    downloadItems.add(item);
                                }
                            }
                        adapter.notifyDataSetChanged();
                        updateWaitingCount();
                    }
                });
            }

            if (intent != null && intent.getAction().equals(MyIntents.DOWNLOAD_TOAST)) {
                // Confirms to the user that a download was added.
                Toast.makeText(BaseDownloadActivity.this, R.string.download_added, Toast.LENGTH_SHORT).show();
            }
            if (intent != null && intent.getAction().equals(MyIntents.REFRESH)) {
                // This action carries no item; it only refreshes the waiting total.
                updateWaitingCount();
            }
        }
    }

    public long refreshInterval;

    /**
     * Returns whether the item's file is gone. A null status returns false. For an in-progress
     * item nothing is deleted here and the result is true only when no file exists; for any other
     * status the file is deleted and the result is File.delete's, false when it was missing. For
     * path dir, name clip and extension .mp4 the file is dir/clip.mp4.
     */
    protected boolean deleteDownloadFile(final DownloadItem item) {
        boolean deleted = false;
        if (item.getStatus() != null) {
            if (item.getStatus().equals("STATUS_IN_PROGRESS")) {
                try {
                    File file = new File(item.getPath() + File.separator + item.getName()  + item.getExtension());
                    if (!file.exists())
                        deleted = true;
                } catch (NullPointerException ex) {
                    if (ex.getMessage() != null)
                        AppConfig.logWithTag(logTag, " download task cancelled " + ex.getMessage());
                }
            } else {
                File file = new File(item.getPath() + File.separator + item.getName()  + item.getExtension());
                deleted =  file.delete();
            }

        }
        return deleted;
    }

    public void onDeleteFailed(final DownloadItem item, File file) {
        if(!isFinishing()){
            // The snackbar is anchored on the list view and shown only while the activity is not
            // finishing.
            Snackbar snackbar = Snackbar.make(recyclerView, getString(R.string.del_failed) + " " + item.getName(), Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    public void onDeleteSucceeded(final DownloadItem item, File file) {
        if(!isFinishing()){
            // Same anchoring and finishing check as onDeleteFailed.
            Snackbar snackbar = Snackbar.make(recyclerView, getString(R.string.del_success) + " " + item.getName(), Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    public void openFile(File file, String mimeType) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mimeType);
            // A chooser lets the user pick the viewer; if no activity can be found a snackbar is
            // shown instead of crashing.
            startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
        } catch (ActivityNotFoundException e) {
            Snackbar snackbar = Snackbar.make(recyclerView, R.string.string_activity_not_found, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }

    }

    public void setProgressVisible(final Activity activity, final boolean visible) {
        // App.busy is set right away on the calling thread, while the indicator change is posted
        // to the activity's UI thread.
        App.busy = visible;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setProgressBarIndeterminateVisibility(visible);
            }
        });
    }

    private void toggleReceiver(boolean register) {
        if (register) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(MyIntents.DOWNLOAD_ACTION);
                filter.addAction(MyIntents.ADD_WAIT);
                filter.addAction(MyIntents.REMOVE_WAIT);
                filter.addAction(MyIntents.REFRESH);
                filter.addAction(MyIntents.DOWNLOAD_TOAST);
                // LocalBroadcastManager delivers only broadcasts sent within this process.
                LocalBroadcastManager.getInstance(App.context).registerReceiver(downloadReceiver, filter);
                AppConfig.log("search Receiver Registered");
                receiverRegistered = true;
            } catch (Exception e) {
                // A failed registration leaves receiverRegistered false, so onPause will not try
                // to unregister.
                AppConfig.log("exception in registering search receiver");
            }
        } else {
            if (receiverRegistered) {
                // The flag is cleared first so a second onPause cannot unregister twice.
                receiverRegistered = false;
                LocalBroadcastManager.getInstance(App.context).unregisterReceiver(downloadReceiver);
            }
        }
    }

    /**
     * Any registered task is cancelled, and the JSON entry is removed, before the service is
     * started. The data type comes from the extension in the item's name, not from getExtension().
     */
    protected void startDownloadService(final DownloadItem item, final String command) {
        if (Maps.tasks.containsKey(item.getId())) {
            DownloadTask downloadTask = Maps.tasks.get(item.getId());
            if (downloadTask != null)
                downloadTask.cancel();
        }
        JsonHelper.removeItem(item.getId());
        Intent intent = new Intent(BaseDownloadActivity.this, Mp4Service.class);
        intent.setAction(MyIntents.SERVICE_ACTION);
        intent.putExtra(MyIntents.TYPE, 1002);
        intent.putExtra(MyIntents.URL, item.getUrl());
        intent.putExtra(MyIntents.NAME, item.getName());
        intent.putExtra(MyIntents.DATA_TYPE, Util.getDataType(Util.getExtension(item.getName())));
        startService(intent);
        // Redraws the list right away; the item stays in downloadItems until a later broadcast or
        // refresh.
        adapter.notifyDataSetChanged();

    }

    public void updateWaitingCount() {
        int count = 0;
        for (final DownloadItem item : downloadItems) {
            // Comparing from the constant side lets items with a null status count as not waiting.
            // With three items of which two are DATA_STATUS_WAITING, App gets 2.
            if ("DATA_STATUS_WAITING".equals(item.getStatus()))
                count++;
        }
        App.setWaitingCount(count);
    }


    /**
     * Adds JSON items not yet in the list, putting in-progress ones first and appending the rest;
     * items already listed are not replaced, so status changes reach the list through refreshItem.
     * For a list [A] and a store holding A, B in progress and C, the result is [B, A, C].
     */
    public void refreshList() {
        if (active) {
            for (final DownloadItem item : JsonHelper.listItems()) {
                String status = item.getStatus();
                if (status != null) {
                    AppConfig.logWithTag(queueLogTag, "adding in refreshList" + status);
                }
                if (downloadItems.contains(item)) {
                    continue;
                } else {
                    if ("STATUS_IN_PROGRESS".equals(status))
                        downloadItems.add(0, item);
                    else
                        downloadItems.add(item);
                }
            }
            // Notifies on the UI thread because the minute refresh and broadcasts can call this
            // method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    if(downloadItems.size()>0)
                        findViewById(R.id.empty).setVisibility(View.GONE);
                }
            });
        }
        // Runs even while inactive, so the waiting total stays current.
        updateWaitingCount();
    }

    /**
     * Replaces a listed item at its index, or inserts a new one: waiting items go to the end,
     * in-progress items to the front and any other status to the end. A null status is only
     * logged. Every call then redraws the whole list and recounts, even while inactive.
     */
    public void refreshItem(final DownloadItem item, String error) {
        final  int index;
        if (active) {
            AppConfig.logWithTag(queueLogTag, "refreshItem item " + item);

            if (item != null) {
                if (item.getStatus() != null) {

                    AppConfig.log("item was not avail");
                    if (downloadItems.contains(item)) {
                        // The index is captured in a final so the posted runnable notifies the row
                        // that was replaced.
                        index = downloadItems.indexOf(item);
                        downloadItems.set(index, item);
                        AppConfig.logWithTag(queueLogTag, "refreshItem set/updated  ");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppConfig.log("notifyItemChanged called ");
                                adapter.notifyItemChanged(index);
                            }
                        });

                    } else {
                        // Only this branch hides the empty view, since a waiting item can be the
                        // first one added.
                        if(item.getStatus().equals("DATA_STATUS_WAITING")){
                            downloadItems.add(item);
                            index = downloadItems.indexOf(item);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppConfig.log("notifyItemChanged called ");
                                    adapter.notifyItemInserted(index);
                                    if(downloadItems.size()>0)
                                        findViewById(R.id.empty).setVisibility(View.GONE);
                                }
                            });

                        }else {
                            if (item.getStatus().equals("STATUS_IN_PROGRESS"))
                                downloadItems.add(0, item);
                            else
                                downloadItems.add(item);

                            // Read again after the insert: 0 for an in-progress item placed in
                            // front, otherwise the last position.
                            index = downloadItems.indexOf(item);


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppConfig.log("notifyItemChanged called ");
                                    adapter.notifyItemInserted(index);
                                }
                            });
                        }
                    }
                } else {
                    AppConfig.log("Download Frag status was null for" + item);
                }
            }
        }

        // A full redraw follows the single-row notifications, which also covers calls made while
        // inactive.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppConfig.log("notifyDataSetChanges called ");
                adapter.notifyDataSetChanged();

            }
        });
        updateWaitingCount();

    }
}
