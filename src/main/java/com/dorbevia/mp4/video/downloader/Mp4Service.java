/*
 * Runs downloads as a started Android service and keeps a JSON store of their records in step with
 * each download. An intent carrying the service action passes a name and URL to startDownload,
 * which picks the output file and launches a DownloadTask on an AsyncTask executor. Every task
 * reports back through the one static downloadListener. Its callbacks call broadcastTaskStatus,
 * which rewrites the stored record through JsonHelper and announces it with a local broadcast and
 * App.notifyDownloadsChanged. broadcastItemStatus does the same work starting from a DownloadItem
 * instead of a live task.
 */
package com.dorbevia.mp4.video.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dorbevia.mp4.video.downloader.down.DownloadItem;
import com.dorbevia.mp4.video.downloader.down.JsonHelper;
import com.dorbevia.mp4.video.downloader.helper.MyIntents;
import com.dorbevia.mp4.video.downloader.helper.util.Util;
import com.matsuhiro.android.download.DownloadTask;
import com.matsuhiro.android.download.DownloadTaskListener;
import com.matsuhiro.android.download.Maps;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Mp4Service extends Service {

  /**
   * Compared by reference with the configured download path in getDownloadDir, so cachedDir is
   * used only when both are the same String object.
   */
  static String cachedPath;
  static File cachedDir;
  static String LOG_TAG = "DownloadService";
  /**
   * One listener is shared by every task that startDownload creates, so progressTimes holds one
   * entry per task id and lastProgressTime is a single field shared by all tasks.
   */
  public static DownloadTaskListener downloadListener = new DownloadTaskListener() {
    HashMap<Long, Long> progressTimes = new HashMap<>();
    long lastProgressTime = System.currentTimeMillis();

    @Override
    public void onError(DownloadTask task, Throwable e) {
      // The reason stays empty when the exception or its message is null, so a failure always
      // reaches the broadcast with a non-null message.
      String reason = "";
      if (e != null && e.getMessage() != null) {
        reason = e.getMessage();
      }

      if (task != null) {
        Mp4Service.broadcastTaskStatus(task, "STATUS_FAILED", reason);
      }
      AppConfig.log("failed " + reason);
    }

    @Override
    public void onProgress(DownloadTask task) {

      if (task != null) {
        // A task seen before loads its last broadcast time into lastProgressTime. A new task is
        // stamped with the current time and checked against whatever value lastProgressTime
        // already holds. Example: last broadcast at 10000 ms, call at 10800 gives 800 and sends
        // nothing, while a call at 11001 broadcasts and restamps.
        if (progressTimes.containsKey(task.getId())) {
          lastProgressTime = progressTimes.get(task.getId());
        } else {
          progressTimes.put(task.getId(), System.currentTimeMillis());
        }

        // throttle progress broadcasts to about one per second
        if ((System.currentTimeMillis() - lastProgressTime > 1000L)) {
          Mp4Service.broadcastTaskStatus(task, "STATUS_IN_PROGRESS", null);
          AppConfig.log("progress " + task);
          lastProgressTime = System.currentTimeMillis();
          progressTimes.put(task.getId(), lastProgressTime);
        }
      }
    }

    @Override
    public void onComplete(DownloadTask task) {
      if (task != null) {
        Mp4Service.broadcastTaskStatus(task, "STATUS_COMPLETED", null);
        AppConfig.log("Completed " + task);
        // Dropping the entry keeps the map from growing with finished tasks.
        if (progressTimes.containsKey(task.getId()))
          progressTimes.remove(task.getId());
      }
    }

    @Override
    public void onPrepare(DownloadTask task) {
      if (task != null) {
        Mp4Service.broadcastTaskStatus(task, "STATUS_QUEUED", null);
        AppConfig.log("Prepared " + task.getId());
      }
      // Runs even when task is null, so the download list refreshes on every prepare call.
      App.refreshDownloads();
    }
  };


  @Override
  public void onCreate() {
    super.onCreate();
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    System.gc();
    // The service stops itself when the system reports low memory, and a later start intent
    // creates it again.
    stopSelf();
  }


  /**
   * Serves platforms that deliver start requests through onStart. Because onStartCommand is
   * overridden without calling super, it does not also route the same request through onStart.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    handleIntent(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    handleIntent(intent);
    // START_STICKY has the system restart the service after it is killed, possibly with a null
    // intent, which handleIntent ignores.
    return START_STICKY;
  }

  private void handleIntent(Intent intent) {
    // Intents with any other action, or no action, are ignored.
    if (intent != null && intent.getAction() != null && intent.getAction().equals(MyIntents.SERVICE_ACTION)) {
      AppConfig.log("new download intent in service");
      startDownload(intent.getStringExtra(MyIntents.NAME), intent.getStringExtra(MyIntents.URL));
    }
  }


  @Override
  public IBinder onBind(Intent intent) {
    // Returning null makes this a start-only service that clients cannot bind to.
    return null;
  }

  /**
   * Returns the download folder and creates it, along with any missing parents, when it is absent.
   */
  private static File getDownloadDir() {
    File dir;
    if (cachedPath != App.getDownloadPath(App.context.getApplicationContext())) {
      dir = new File(App.getDownloadPath(App.context.getApplicationContext()));
      if (!dir.exists()) {
        dir.mkdirs();
      }
    } else {
      dir = cachedDir;
      if (!cachedDir.exists()) {
        cachedDir.mkdirs();
      }
    }
    return dir;
  }

  /**
   * A task id with no stored record gets a new record inserted from the task's fields, and nothing
   * is broadcast. For a stored record, status, sizes, type and .json are replaced with the task's
   * current values. The old entry is removed by its _id, and the edited object is written back
   * with updateItem. A DownloadItem built from that record then goes out in a local
   * DOWNLOAD_ACTION broadcast and to App.notifyDownloadsChanged.
   */
  public static void broadcastTaskStatus(DownloadTask task, String dataStatus, String message) {

    if (task != null) {
      try {

        JSONObject persistItem = JsonHelper.getItem(task.getId());

        if (persistItem != null) {
          if (persistItem.has("_id")) {
            JsonHelper.removeItem(persistItem.getLong("_id"));
          }
          if (persistItem.has("data_status")) {
            persistItem.remove("data_status");
          }

          persistItem.put("data_status", dataStatus);

          if (persistItem.has("data_downloaded")) {
            persistItem.remove("data_downloaded");
          }

          persistItem.put("data_downloaded", task.getDownloadedSize());

          if (persistItem.has("data_total")) {
            persistItem.remove("data_total");
          }

          persistItem.put("data_total", task.getTotalSize());

          if (persistItem.has("data_type"))
            persistItem.remove("data_type");
          persistItem.put("data_type", task.getType());


          if (persistItem.has(".json")) {
            persistItem.remove(".json");
          }
          persistItem.put(".json", task.getJsonInfo());

          JsonHelper.updateItem(persistItem);

          Float percent = 0f;
          if (persistItem.has("data_downloaded") && persistItem.getLong("data_downloaded") > 0 && persistItem.getLong("data_total") > 0) {
            // The multiplication is done in long before dividing. For example, 512 of 2048 bytes
            // gives 51200 / 2048 = 25.0, stored as progress 25. A zero downloaded or total size
            // leaves 0.
            percent = (float) (persistItem.getLong("data_downloaded") * 100) / persistItem.getLong("data_total");
          }

          DownloadItem writeItem = new DownloadItem();
          writeItem.setId(persistItem.getLong("_id"));

          writeItem.setDownloadedSize(persistItem.getLong("data_downloaded"));
          // A record may lack any of the keys read with opt, so it is kept rather than failing.
          writeItem.setName(persistItem.optString("dash"));
          writeItem.setUrl(persistItem.optString("data_download_url"));
          writeItem.setTotalSize(persistItem.getLong("data_total"));
          writeItem.setPath(persistItem.optString("data_path"));
          writeItem.setProgress(percent.intValue());
          writeItem.setTimestamp(persistItem.optLong("data_timestamp"));
          writeItem.setType(persistItem.optString("data_type"));

          writeItem.setJsonInfo(persistItem.optString(".json"));
          writeItem.setStatus(dataStatus);


          final Intent intent = new Intent(MyIntents.DOWNLOAD_ACTION);
          intent.putExtra(MyIntents.REFRESH, true);

          intent.putExtra(MyIntents.DATA, writeItem);

          if (message != null) {
            // ERROR is attached only when a message is given, which is the case for the calls from
            // onError.
            intent.putExtra(MyIntents.ERROR, message);

          }

          LocalBroadcastManager.getInstance(App.context).sendBroadcast(intent);

          // The full stored list goes out alongside the single-item broadcast, so listeners of
          // either see the change.
          App.notifyDownloadsChanged(JsonHelper.listItems(), message);

        } else {
          // The name is stored without its extension, as FilenameUtils.getBaseName returns it.
          JsonHelper.insertItem(task.getId(), task.getUrl(), FilenameUtils.getBaseName(task.getFileName()), task.getJsonInfo(), task.getType(), task.getPath(),
                  dataStatus, task.getDownloadedSize(), task.getTotalSize());
        }

      } catch (JSONException e) {
        // Any JSON read or write failure deletes the file held in App.downloadsJsonFile.
        App.downloadsJsonFile.delete();
      }
    }
  }

  /**
   * Follows the same steps as broadcastTaskStatus, but the values come from a DownloadItem. The
   * parameter is later pointed at a fresh DownloadItem, so the caller's object is not altered by
   * the rebuild, and an insert uses its name as given.
   */
  public static void broadcastItemStatus(DownloadItem writeItem, String dataStatus, String message) {

    if (writeItem != null) {
      try {

        JSONObject persistItem = JsonHelper.getItem(writeItem.getId());

        if (persistItem != null) {
          if (persistItem.has("_id")) {
            JsonHelper.removeItem(persistItem.getLong("_id"));
          }
          if (persistItem.has("data_status")) {
            persistItem.remove("data_status");
          }

          persistItem.put("data_status", dataStatus);

          if (persistItem.has("data_downloaded")) {
            persistItem.remove("data_downloaded");
          }

          persistItem.put("data_downloaded", writeItem.getDownloadedSize());

          if (persistItem.has("data_total")) {
            persistItem.remove("data_total");
          }

          persistItem.put("data_total", writeItem.getTotalSize());

          if (persistItem.has("data_type"))
            persistItem.remove("data_type");
          persistItem.put("data_type", writeItem.getType());


          if (persistItem.has(".json")) {
            persistItem.remove(".json");
          }
          persistItem.put(".json", writeItem.getJsonInfo());

          JsonHelper.updateItem(persistItem);

          Float percent = 0f;
          if (persistItem.has("data_downloaded") && persistItem.getLong("data_downloaded") > 0 && persistItem.getLong("data_total") > 0) {
            percent = (float) (persistItem.getLong("data_downloaded") * 100) / persistItem.getLong("data_total");
          }

          writeItem = new DownloadItem();
          writeItem.setId(persistItem.getLong("_id"));

          writeItem.setDownloadedSize(persistItem.getLong("data_downloaded"));
          writeItem.setName(persistItem.optString("dash"));
          writeItem.setUrl(persistItem.optString("data_download_url"));
          writeItem.setTotalSize(persistItem.getLong("data_total"));
          writeItem.setPath(persistItem.optString("data_path"));
          writeItem.setProgress(percent.intValue());
          writeItem.setTimestamp(persistItem.optLong("data_timestamp"));
          writeItem.setType(persistItem.optString("data_type"));

          writeItem.setJsonInfo(persistItem.optString(".json"));
          writeItem.setStatus(dataStatus);


          final Intent intent = new Intent(MyIntents.DOWNLOAD_ACTION);
          intent.putExtra(MyIntents.REFRESH, true);

          intent.putExtra(MyIntents.DATA, writeItem);

          if (message != null) {
            intent.putExtra(MyIntents.ERROR, message);

          }

          LocalBroadcastManager.getInstance(App.context).sendBroadcast(intent);

          App.notifyDownloadsChanged(JsonHelper.listItems(), message);

        } else {
          JsonHelper.insertItem(writeItem.getId(), writeItem.getUrl(), writeItem.getName(), writeItem.getJsonInfo(), writeItem.getType(), writeItem.getPath(),
                  dataStatus, writeItem.getDownloadedSize(), writeItem.getTotalSize());
        }

      } catch (JSONException e) {
        App.downloadsJsonFile.delete();
      }
    }
  }

  /**
   * Starts a download of urlText into the download folder only when the URL's extension appears in
   * Util.getExtensions() and the target file does not exist yet. The first matching extension ends
   * the loop, and when nothing matches, nothing starts.
   */
  public static void startDownload(String fileName, final String urlText) {

    String name = FilenameUtils.getBaseName(Util.cleanFileName(fileName));
    String ext = Util.getExtension(urlText);

    for (String extension : Util.getExtensions()) {
      // The URL's extension is compared with a dot prepended. For example, if getExtension gives
      // mp4, the list entry .mp4 matches, provided the URL also contains it.
      if (urlText.contains(extension) && extension.equals("." + ext)) {

        try {

          // strip every remaining extension from the name
          while (name.contains(".")) {
            // Example: song.final becomes song, so the chosen extension is the only one left on
            // the file name.
            name = FilenameUtils.getBaseName(name);
          }

          File outputFile = new File(getDownloadDir(), name + extension);


          // An existing file with the same name means no download is started and nothing is
          // reported.
          if (!outputFile.exists()) {
            // The current time in milliseconds serves as the task id, the Maps.tasks key and the
            // progressTimes key.
            long id = System.currentTimeMillis();

            DownloadTask downloadTask = new DownloadTask(App.context, id,
                    urlText, FilenameUtils.getBaseName(outputFile.getName()), getDownloadDir().getAbsolutePath(),
                    extension, Util.getDataType(ext), downloadListener, false, System.currentTimeMillis());
            Maps.tasks.put(id, downloadTask);
            // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool
            // executor lets several downloads run at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
              downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
              downloadTask.execute();
            }

          }

        } catch (Exception ex) {
          // Failures are only logged, and only when they carry a message.
          if (ex.getMessage() != null) {
            AppConfig.logWithTag(LOG_TAG, "unable to start Download Manager " + ex.getMessage() + "url was " + urlText);
          }

        }
        break;

      }

    }
  }

}
