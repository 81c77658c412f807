/*
 * Holds one download's record: its id, name, URL, target path, type, status string, sizes,
 * progress, timestamp and a JSON text of extra details. It moves between components as a
 * Parcelable, for example inside the ADD_WAIT broadcast, and the four comparators give the sort
 * orders by name and by timestamp in both directions. Equality and hashing use the id alone, so
 * two records with the same id count as the same download even when their other fields differ.
 */
package com.dorbevia.mp4.video.downloader.down;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;

/**
 * One download as stored by JsonHelper and shown in the downloads list. Two items are equal when
 * their ids are.
 */
public class DownloadItem implements Parcelable {
    private long id;
    private String name;
    private String url;
    private String path;
    private String type;
    private String status;
    private long downloadedSize;
    private long totalSize;
    private int progress;
    private long timestamp;
    private String jsonInfo;

    public DownloadItem() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a new field must be added
     * at the same place in both methods.
     */
    protected DownloadItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        url = in.readString();
        path = in.readString();
        type = in.readString();
        status = in.readString();
        downloadedSize = in.readLong();
        totalSize = in.readLong();
        progress = in.readInt();
        timestamp = in.readLong();
        jsonInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeLong(downloadedSize);
        dest.writeLong(totalSize);
        dest.writeInt(progress);
        dest.writeLong(timestamp);
        dest.writeString(jsonInfo);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android locates this field by the name CREATOR when it rebuilds the item from a parcel.
     */
    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };

    /**
     * The extension with its dot, as the download task recorded it in the JSON info; "" when
     * there is none.
     */
    public String getExtension() {
        try {
            // Example: a jsonInfo of {"extension":".mp4"} gives .mp4, and a missing key gives the
            // default "".
            return new JSONObject(jsonInfo).optString("extension", "");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so a record whose status has changed still matches its older
        // copy, for example when a list is searched.
        return o instanceof DownloadItem && ((DownloadItem) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the long into an int by XORing its high half into its low half. Example: id
        // 4294967301 has high half 1 and low half 5, which gives 5 XOR 1 = 4. It agrees with
        // equals because both read only the id.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return id + " " + name + " " + status;
    }

    public static class NameAscComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem a, DownloadItem b) {
            // Case is ignored, so b.mp4 and B.mp4 compare as equal, and a null name on either side
            // throws NullPointerException.
            return a.getName().compareToIgnoreCase(b.getName());
        }
    }

    public static class NameDescComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem a, DownloadItem b) {
            // The arguments are swapped to give the reverse order.
            return b.getName().compareToIgnoreCase(a.getName());
        }
    }

    public static class DateAscComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem a, DownloadItem b) {
            // Long.compare avoids the overflow that subtracting two timestamps and casting the
            // result could give.
            return Long.compare(a.getTimestamp(), b.getTimestamp());
        }
    }

    public static class DateDescComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem a, DownloadItem b) {
            // Newest first.
            return Long.compare(b.getTimestamp(), a.getTimestamp());
        }
    }
}
