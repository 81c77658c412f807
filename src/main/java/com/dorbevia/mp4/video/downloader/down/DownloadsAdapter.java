/*
 * Binds a list of download records to rows of the download_row layout. Each row's title joins the
 * record's name and extension. Its status text is derived from the stored status code plus any
 * error the record's JSON info carries, and its bar shows the stored progress. Each row's tap and
 * long press go to one listener, together with the row's adapter position at the moment of the
 * event.
 */
package com.dorbevia.mp4.video.downloader.down;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorbevia.mp4.video.downloader.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Rows of the downloads list: name, status and progress. Taps and long presses go to the
 * listener with the row's current position.
 */
public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder> {
    /**
     * The caller's own list, not a copy, so rows follow its current contents once the RecyclerView
     * is notified of a change.
     */
    private final ArrayList<DownloadItem> items;
    private final LayoutInflater inflater;
    private final ItemClickListener listener;

    public interface ItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    public DownloadsAdapter(ArrayList<DownloadItem> items, Context context, ItemClickListener listener) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public DownloadItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.download_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DownloadItem item = items.get(position);
        // No separator is added, so the extension must carry its dot: name "clip" and extension
        // ".mp4" show as "clip.mp4".
        holder.name.setText(item.getName() + item.getExtension());
        // "STATUS_IN_PROGRESS" shows as "in progress"; a failure adds the reason the task recorded.
        String status = item.getStatus() == null ? "" : item.getStatus().replace("DATA_STATUS_", "")
                .replace("STATUS_", "").replace('_', ' ').toLowerCase();
        // A null or malformed info string ends in one of the caught exceptions and leaves the
        // status as built. Info {"error":"HTTP 404"} on a STATUS_FAILED item gives "failed: HTTP
        // 404".
        try {
            String error = new JSONObject(item.getJsonInfo()).optString("error", "");
            if (!error.isEmpty())
                status += ": " + error;
        } catch (JSONException | NullPointerException e) {
        }
        holder.status.setText(status);
        holder.progress.setProgress(item.getProgress());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, status;
        ProgressBar progress;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.text_title);
            status = (TextView) itemView.findViewById(R.id.text_status);
            progress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the event happens, so a row that moved after
                    // binding still reports where it is now.
                    listener.onClick(v, getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onLongClick(v, getAdapterPosition());
                    // Returning true consumes the long press, so no tap is delivered for the same
                    // touch.
                    return true;
                }
            });
        }
    }
}
