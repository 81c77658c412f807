/*
 * Stores download records as one JSON object in App.downloadsJsonFile, keyed by the decimal string
 * of each record's _id, so _id 42 lives under "42". Every method starts from readJson, which
 * yields "{}" when the file is absent or unreadable. The mutating methods parse that text, change
 * one key and rewrite the whole file with 4-space indentation, so each call is a complete
 * read-modify-write. listItems turns the stored entries into DownloadItem objects with a computed
 * progress percentage, and getItem returns one raw entry.
 */
package com.dorbevia.mp4.video.downloader.down;

import com.dorbevia.mp4.video.downloader.App;
import com.dorbevia.mp4.video.downloader.AppConfig;
import com.dorbevia.mp4.video.downloader.helper.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    /**
     * Log tag passed to AppConfig.logWithTag when listItems fails on an entry.
     */
    static String TAG = "JsonHelper";

    /**
     * Replaces the whole entry for the id and resets data_timestamp to now. A missing text key is
     * stored as "". If _id, data_status or a size is missing, the put is skipped and the previously
     * parsed entries are written back unchanged.
     */
    public static void updateItem(JSONObject updateitem) {
        String items = readJson();
        JSONObject additem = new JSONObject();
        JSONObject root = null;
        try {
            root = new JSONObject(items);
            additem.put("_id", updateitem.getLong("_id"));
            additem.put("data_download_url", updateitem.optString("data_download_url"));
            additem.put("dash", updateitem.optString("dash"));
            additem.put(".json", updateitem.optString(".json"));
            additem.put("data_type", updateitem.optString("data_type"));
            additem.put("data_path", updateitem.optString("data_path"));
            additem.put("data_status", updateitem.getString("data_status"));
            additem.put("data_downloaded", updateitem.getLong("data_downloaded"));
            additem.put("data_total", updateitem.getLong("data_total"));
            additem.put("data_timestamp", System.currentTimeMillis());
            // Same key form as insertItem, getItem and removeItem use, so an update replaces the
            // record that insertItem created for that id.
            root.put(String.valueOf(updateitem.getLong("_id")), additem);
        } catch (JSONException e) {
        }
        // root stays null when the stored JSON could not be parsed
        try {
            Util.writeToFile(App.downloadsJsonFile, root.toString(4));
        } catch (JSONException e2) {
        } catch (NullPointerException e3) {
        }
    }

    /**
     * Adds or overwrites the entry under String.valueOf(id), so calling it again with an existing
     * id replaces the whole record, data_timestamp included. When the stored text does not parse,
     * root stays null, the NullPointerException from toString is caught and the file is left as it
     * was.
     */
    public static void insertItem(long id, String url, String name, String json, String type, String path, String status, long downloaded, long total) {
        String items = readJson();
        JSONObject additem = new JSONObject();
        JSONObject root = null;
        try {
            root = new JSONObject(items);
            additem.put("_id", id);
            additem.put("data_download_url", url);
            additem.put("dash", name);
            additem.put(".json", json);
            additem.put("data_type", type);
            additem.put("data_path", path);
            additem.put("data_status", status);
            additem.put("data_downloaded", downloaded);
            additem.put("data_total", total);
            additem.put("data_timestamp", System.currentTimeMillis());
            root.put(String.valueOf(id), additem);
        } catch (JSONException e) {
        }
        try {
            Util.writeToFile(App.downloadsJsonFile, root.toString(4));
        } catch (JSONException e2) {
        } catch (NullPointerException e3) {
        }
    }

    /**
     * Parses the file afresh on every call and returns the stored entry, or null when the key is
     * absent or the text does not parse. Changes made to the returned object reach the file only
     * if it is passed back through updateItem.
     */
    public static JSONObject getItem(long id) {
        String items = readJson();
        JSONObject item = null;
        try {
            JSONObject root = new JSONObject(items);
            if (root.has(String.valueOf(id))) {
                item = root.getJSONObject(String.valueOf(id));
            }
        } catch (JSONException e) {
        }
        return item;
    }

    /**
     * Removes the entry and rewrites the file; an absent id leaves the object unchanged, but the
     * file is still rewritten with the same content.
     */
    public static void removeItem(long id) {
        String items = readJson();
        JSONObject root = null;
        try {
            root = new JSONObject(items);
            root.remove(String.valueOf(id));
        } catch (JSONException e) {
        }
        try {
            Util.writeToFile(App.downloadsJsonFile, root.toString(4));
        } catch (JSONException e2) {
        } catch (NullPointerException e3) {
        }
    }

    /**
     * A read that throws IOException falls back to the same "{}" as a missing file, so callers
     * always have text to parse.
     */
    public static String readJson() {
        String json = "{}";
        if (App.downloadsJsonFile.exists()) {
            try {
                json = Util.readFile(App.downloadsJsonFile);
            } catch (IOException e) {
            }
        }
        return json;
    }

    public static ArrayList<DownloadItem> listItems() {
        String items = readJson();
        ArrayList<DownloadItem> downloadItems = new ArrayList();
        try {
            JSONObject root = new JSONObject(items);
            Iterator<String> iterator = root.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject ob = root.getJSONObject(key);
                Float percent = Float.valueOf(0.0f);
                // Progress needs both sizes positive, which also keeps the division off a zero
                // total; e.g. 250 of 1000 gives 250*100/1000 = 25.0, and intValue later truncates
                // 999 of 1000 (99.9) to 99.
                if (ob.getLong("data_downloaded") > 0 && ob.getLong("data_total") > 0) {
                    percent = Float.valueOf(((float) (ob.getLong("data_downloaded") * 100)) / ((float) ob.getLong("data_total")));
                }
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.setId(ob.getLong("_id"));
                downloadItem.setDownloadedSize(ob.getLong("data_downloaded"));
                downloadItem.setUrl(ob.optString("data_download_url"));
                downloadItem.setTotalSize(ob.getLong("data_total"));
                downloadItem.setName(ob.optString("dash"));
                downloadItem.setJsonInfo(ob.optString(".json"));
                downloadItem.setType(ob.optString("data_type"));
                downloadItem.setPath(ob.optString("data_path"));
                downloadItem.setProgress(percent.intValue());
                // optLong gives 0 for an entry written without data_timestamp.
                downloadItem.setTimestamp(ob.optLong("data_timestamp"));
                downloadItem.setStatus(ob.getString("data_status"));
                downloadItems.add(downloadItem);
            }
        } catch (JSONException e) {
            // An entry without its _id, status or sizes deletes the whole file. Items already
            // added before the failure are still returned.
            AppConfig.logWithTag(TAG, "" + e.getMessage());
            App.downloadsJsonFile.delete();
        }
        return downloadItems;
    }
}
