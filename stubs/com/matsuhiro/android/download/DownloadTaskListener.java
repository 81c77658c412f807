// Stand-in for the matsuhiro Android download library (not served by any registry): the callbacks a
// DownloadTask reports to, all on the main thread.
package com.matsuhiro.android.download;

public interface DownloadTaskListener {

    void onPrepare(DownloadTask task);

    void onProgress(DownloadTask task);

    void onComplete(DownloadTask task);

    void onError(DownloadTask task, Throwable error);
}
