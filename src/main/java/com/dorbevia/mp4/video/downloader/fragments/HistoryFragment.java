/*
 * Lists browsing history from HistoryProvider in a single-column list. A tap opens the entry in
 * the hosting WebActivity, and a per-row button deletes it. reloadHistory restarts loader 1 while
 * the fragment is attached, onCreateLoader queries HISTORY_URI for _id, title and url in _id
 * order, and populateHistory refills the shared history list in place before notifying the
 * adapter. Click handlers are set once per ViewHolder and look up their row at click time.
 */
package com.dorbevia.mp4.video.downloader.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbevia.mp4.video.downloader.AppConfig;
import com.dorbevia.mp4.video.downloader.R;
import com.dorbevia.mp4.video.downloader.WebActivity;
import com.dorbevia.mp4.video.downloader.helper.HistoryProvider;
import com.dorbevia.mp4.video.downloader.helper.util.Util;
import com.dorbevia.mp4.video.downloader.model.History;
import com.dorbevia.mp4.video.downloader.view.SpacesItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    HistoryItemAdapter adapter;
    View view;
    RecyclerView recyclerView;
    /**
     * Tinted once in onCreateView and reused by every bound row.
     */
    Bitmap deleteIcon;

    CursorLoader cursorLoader;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled, never replaced.
     */
    ArrayList<History> history = new ArrayList<>();
    boolean attached = false;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        populateHistory(loader, (Cursor) data);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConfig.log("history fragment resumed");
        reloadHistory();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        view = inflater.inflate(R.layout.layout_recycler, parent, false);

        reloadHistory();
        adapter = new HistoryItemAdapter(getActivity(), history);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        // Adds the spacing from R.dimen.spacing, converted to pixels, around the rows.
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Converts the delete drawable to a bitmap and tints it once here, so rows do not repeat
        // the work on every bind.
        deleteIcon = Util.tintBitmap(Util.drawableToBitmap(getResources().getDrawable(R.drawable.icon_delete)), Color.parseColor("#689F38"));
        return view;
    }

    public void reloadHistory() {
        // Logs the attached flag; the loader is restarted only while it is true.
        AppConfig.log("history fragment is_attched " + attached);
        if (attached)
            getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String[] projection = new String[]{"_id", "title", "url"};
        cursorLoader = new CursorLoader(getActivity(), HistoryProvider.HISTORY_URI, projection, null, null, "_id");
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Builds one History per cursor row. Null titles are skipped, a loader id other than 1 leaves
     * the list empty, and the adapter is notified either way.
     */
    public void populateHistory(Loader<Cursor> loader, Cursor cursor) {
        history.clear();
        if (loader.getId() == 1) {
            History historyItem;
            int _id;
            String title, url;
            cursor.moveToFirst();
            // Moves the cursor before the first row; the loop then selects each row by index.
            cursor.moveToPosition(-1);
            int id_column = cursor.getColumnIndex("_id");
            int title_column = cursor.getColumnIndex("title");
            int url_column = cursor.getColumnIndex("url");
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                _id = cursor.getInt(id_column);
                title = cursor.getString(title_column);
                url = cursor.getString(url_column);
                if (title != null) {
                    try {
                        historyItem = new History();
                        historyItem.id = _id;
                        historyItem.title = title;
                        historyItem.url = url;
                        history.add(historyItem);
                    } catch (Exception e) {
                        AppConfig.log("History Loader exception " + e);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public class HistoryItemAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater inflater;
        ArrayList<History> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        public HistoryItemAdapter(Context context, ArrayList<History> historyList) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = historyList;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.history_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        /**
         * Binding only sets content, because the click handlers live in the ViewHolder constructor
         * and stay with recycled holders. Selected state is what lets a TextView scroll as a
         * marquee when its layout enables that.
         */
        public void bindItem(final ViewHolder holder, final int itemPosition) {
            final History item = items.get(itemPosition);
            holder.titleView.setText(item.title);
            holder.urlView.setText(item.url);
            holder.titleView.setSelected(true);
            holder.urlView.setSelected(true);
            holder.deleteButton.setImageBitmap(deleteIcon);

            // The favicon comes asynchronously through Picasso from an external favicon service
            // keyed by the page URL.
            Picasso.with(context).load("http://www.google.com/s2/favicons?domain_url=" + item.url).into(holder.icon);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout root;
            private TextView titleView, urlView;
            private ImageView icon;
            private ImageView deleteButton;

            public ViewHolder(final View itemView) {
                super(itemView);
                root = (RelativeLayout) itemView.findViewById(R.id.relative);
                titleView = (TextView) itemView.findViewById(R.id.text_title);
                urlView = (TextView) itemView.findViewById(R.id.text_url);
                icon = (ImageView) itemView.findViewById(R.id.navigation_icon);
                deleteButton = (ImageView) itemView.findViewById(R.id.delButton);

                root.setClickable(true);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition reads the row's position at click time, not at bind
                        // time. NO_POSITION means the holder is no longer tied to a row, so the
                        // click is ignored.
                        final int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            final History item = items.get(position);
                            ((WebActivity) getActivity()).loadUrl(item.url);
                            ((WebActivity) getActivity()).showBrowser();
                        }
                    }
                });

                deleteButton.setClickable(true);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            final History item = items.get(position);
                            // Deletes the provider row by _id. Any returned count, including 0,
                            // passes result > -1, so the item is then removed from the list and
                            // its removal animated.
                            int result = getActivity().getContentResolver().delete(HistoryProvider.HISTORY_URI, "_id=?", new String[]{"" + item.id});
                            if (result > -1) {
                                int index = items.indexOf(item);
                                items.remove(item);
                                notifyItemRemoved(index);
                            }
                        }

                    }
                });

            }
        }
    }
}
