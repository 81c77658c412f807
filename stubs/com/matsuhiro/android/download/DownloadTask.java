// Stand-in for the matsuhiro Android download library (not served by any registry): an AsyncTask that
// downloads one URL over HTTP(S) into path/fileName+extension, resumes a partial file with a Range
// request, and reports to its DownloadTaskListener on the main thread.
package com.matsuhiro.android.download;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Void, Throwable> {

    private static final long PROGRESS_STEP = 64 * 1024;

    private final Context context;
    private final long id;
    private final String url;
    private final String fileName;
    private final String path;
    private final String extension;
    private final String type;
    private final DownloadTaskListener listener;
    private final boolean overwrite;
    private final long timestamp;

    // Written by the worker thread, read by the listener on the main thread.
    private volatile long downloadedSize = 0;
    private volatile long totalSize = -1;
    // The reason of a failure, kept in the JSON info so that the failed row can show it.
    private String error;

    /**
     * fileName is the base name and extension the dotted suffix (".mp4"), so the file is
     * path/fileName+extension. Unless overwrite is set, an existing file there is resumed.
     */
    public DownloadTask(Context context, long id, String url, String fileName, String path, String extension,
                        String type, DownloadTaskListener listener, boolean overwrite, long timestamp) {
        this.context = context;
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.path = path;
        this.extension = extension;
        this.type = type;
        this.listener = listener;
        this.overwrite = overwrite;
        this.timestamp = timestamp;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    /** -1 while the size is unknown. */
    public long getTotalSize() {
        return totalSize;
    }

    /** A JSON object string, e.g. {"extension":".mp4","timestamp":1500000000000}, plus "error" after a failure. */
    public String getJsonInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("extension", extension);
            json.put("timestamp", timestamp);
            json.put("error", error);
        } catch (JSONException e) {
            // only thrown for a null key
        }
        return json.toString();
    }

    /** Stops the download without reporting anything. The partial file stays, so a later task resumes it. */
    public void cancel() {
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        listener.onPrepare(this);
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        File dir = new File(path);
        File file = new File(dir, fileName + extension);
        HttpURLConnection connection = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create folder " + dir);
            }
            long start = !overwrite && file.exists() ? file.length() : 0;
            connection = open(start);
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            // Only a 206 answer continues the file; any other success starts it over.
            boolean append = start > 0 && status == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                start = 0;
            }
            long length = contentLength(connection);
            totalSize = length >= 0 ? start + length : -1;
            downloadedSize = start;

            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                long reported = start;
                int count;
                while (!isCancelled() && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    downloadedSize += count;
                    if (downloadedSize - reported >= PROGRESS_STEP) {
                        reported = downloadedSize;
                        publishProgress();
                    }
                }
            }
            if (isCancelled()) {
                return null;
            }
            if (totalSize >= 0 && downloadedSize < totalSize) {
                throw new IOException("Connection dropped after " + downloadedSize + " of " + totalSize + " bytes");
            }
            totalSize = downloadedSize;
            return null;
        } catch (Exception e) {
            // After cancel() the partial file is kept and nothing is reported.
            if (isCancelled()) {
                return null;
            }
            file.delete();
            return e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Progress posted just before cancel() is not reported, so a paused item stays paused. */
    @Override
    protected void onProgressUpdate(Void... values) {
        if (!isCancelled()) {
            listener.onProgress(this);
        }
    }

    @Override
    protected void onPostExecute(Throwable error) {
        if (error == null) {
            listener.onComplete(this);
        } else {
            this.error = error.getMessage();
            listener.onError(this, error);
        }
    }

    /**
     * Opens the URL, asking for the bytes from start on when start > 0.
     */
    private HttpURLConnection open(long start) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // Byte offsets must match the file, so no transparent gzip.
        connection.setRequestProperty("Accept-Encoding", "identity");
        if (start > 0) {
            connection.setRequestProperty("Range", "bytes=" + start + "-");
        }
        return connection;
    }

    /** The Content-Length header, or -1 when it is missing or not a number. */
    private static long contentLength(HttpURLConnection connection) {
        String header = connection.getHeaderField("Content-Length");
        try {
            return header != null ? Long.parseLong(header.trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public String toString() {
        return "DownloadTask{id=" + id + ", url=" + url + ", file=" + fileName + extension + "}";
    }
}
