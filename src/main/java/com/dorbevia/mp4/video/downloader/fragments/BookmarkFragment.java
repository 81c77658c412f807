/*
 * Shows bookmarks from BookmarkProvider as a three-column grid of site icons, adds one through a
 * dialog and deletes one after a long press. Loading goes through the LoaderManager:
 * reloadBookmarks restarts loader 1 only while the fragment is attached, onCreateLoader queries
 * BOOKMARK_URI for _id, title and url, and onLoadFinished hands the cursor to populateBookmarks,
 * which refills the shared bookmarks list in place and notifies the adapter. The adapter's
 * selectedItems decides which tiles show a delete button, and a tap on a tile opens its URL in the
 * hosting WebActivity.
 */
package com.dorbevia.mp4.video.downloader.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbevia.mp4.video.downloader.AppConfig;
import com.dorbevia.mp4.video.downloader.R;
import com.dorbevia.mp4.video.downloader.WebActivity;
import com.dorbevia.mp4.video.downloader.helper.BookmarkProvider;
import com.dorbevia.mp4.video.downloader.helper.util.Util;
import com.dorbevia.mp4.video.downloader.model.History;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * This class is used to show and manage the bookmark.
 *
 */
public class BookmarkFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    BookmarkItemAdapter adapter;
    View view;
    RecyclerView recyclerView;

    CursorLoader cursorLoader;
    /**
     * The adapter holds this same list by reference, so it is cleared and refilled rather than
     * replaced; a new list would leave the adapter showing the old one.
     */
    ArrayList<History> bookmarks = new ArrayList<>();
    /**
     * Set in onAttach and cleared in onDetach; reloadBookmarks only touches the LoaderManager
     * while this is true.
     */
    boolean attached = false;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        populateBookmarks(loader, (Cursor) data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        view = inflater.inflate(R.layout.layout_bookmarks, parent, false);

        reloadBookmarks();
        adapter = new BookmarkItemAdapter(getActivity(), bookmarks);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        //show add dialog button
        ImageView add = (ImageView) view.findViewById(R.id.add);
        add.setClickable(true);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        // Tapping the fragment's root view drops every long-press selection and rebinds all tiles,
        // which hides their delete buttons.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectedItems.clear();
                adapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * This method is used to show a dialog to add a bookmark quickly.
     */
    private void showAddDialog() {
        // Reuses the add-download layout: the field with id add_url is taken as the title and the
        // one with id add_name as the URL, and the heading, labels and hints are rewritten to
        // match.
        final AppCompatDialog addDialog = new AppCompatDialog(getActivity(), R.style.MyAlertDialogStyle);
        addDialog.setContentView(R.layout.activoty_add_download);

        final Button cancelButton = (Button) addDialog.findViewById(R.id.cancel);
        final Button okButton = (Button) addDialog.findViewById(R.id.ok);
        final EditText titleField = (EditText) addDialog.findViewById(R.id.add_url);
        final EditText urlField = (EditText) addDialog.findViewById(R.id.add_name);

        TextView title = (TextView) addDialog.findViewById(R.id.text_title);
        TextView titleLabel = (TextView) addDialog.findViewById(R.id.input_url);
        TextView urlLabel = (TextView) addDialog.findViewById(R.id.input_name);

        title.setText(R.string.add_bookmark);
        urlLabel.setText(R.string.url);
        urlField.setHint(R.string.url);
        titleLabel.setText(getResources().getString(R.string.string_title).toUpperCase());
        titleField.setHint(getResources().getString(R.string.string_title).toUpperCase());

        // While a finger is on the field, the parent is asked not to intercept touches, so a
        // scrolling container cannot take over the gesture; ACTION_UP lifts the request. Returning
        // false keeps the EditText's own touch handling.
        urlField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        // Same touch handling as the URL field, for the title field.
        titleField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.cancel();
            }
        });
        // An empty or invalid URL only shows a toast and keeps the dialog open. A valid one is
        // inserted through the ContentResolver with whatever title was typed, which may be empty.
        // The loader is then restarted so the grid picks up the new row, and the dialog closes.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlField.getEditableText().toString();
                String name = titleField.getEditableText().toString();
                if (!url.equals("")) {
                    if (Util.isValidUrl(url)) {
                        ContentValues values = new ContentValues();
                        values.put("url", url);
                        values.put("title", name);
                        getActivity().getContentResolver().insert(BookmarkProvider.BOOKMARK_URI, values);
                        reloadBookmarks();
                        addDialog.cancel();
                    } else {
                        Toast.makeText(getActivity(), "Invalid URL", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Invalid URL", Toast.LENGTH_SHORT).show();
                }
            }
        });
        addDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConfig.log("bookmark fragment resumed");
        reloadBookmarks();
    }

    /**
     * restartLoader with id 1 discards any previous load for that id and queries the provider
     * again; the result arrives through onLoadFinished.
     */
    public void reloadBookmarks() {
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
        // Rows come back in ascending _id order, which is the order the grid shows them.
        cursorLoader = new CursorLoader(getActivity(), BookmarkProvider.BOOKMARK_URI, projection, null, null, "_id");
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Rows whose title is null are skipped. A loader with any id other than 1 leaves the list
     * empty. The adapter is notified in either case.
     */
    public void populateBookmarks(Loader<Cursor> loader, Cursor cursor) {
        bookmarks.clear();
        if (loader.getId() == 1) {
            History bookmark;
            int _id;
            String title, url;
            cursor.moveToFirst();
            // Puts the cursor before the first row; the loop below then positions on each row
            // explicitly by index.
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
                        bookmark = new History();
                        bookmark.id = _id;
                        bookmark.title = title;
                        bookmark.url = url;
                        bookmarks.add(bookmark);
                    } catch (Exception e) {
                        AppConfig.log("History Loader exception " + e);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter over the fragment's bookmarks list. selectedItems marks adapter positions as
     * true after a long press, and bindItem shows the delete button only for those positions.
     */
    public class BookmarkItemAdapter extends RecyclerView.Adapter {

        private Context context;
        private LayoutInflater inflater;
        ArrayList<History> items;
        public SparseBooleanArray selectedItems;

        public BookmarkItemAdapter(final Context context, ArrayList<History> bookmarkList) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = bookmarkList;
            selectedItems = new SparseBooleanArray();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            final View view = inflater.inflate(R.layout.bookmark_item, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        /**
         * A tap casts the host to WebActivity, loads the URL and switches to the browser, so the
         * fragment must sit in a WebActivity. The icon, the circle tint and the delete button's
         * visibility are all decided here on every bind.
         */
        public void bindItem(final ViewHolder holder, final int itemPosition) {
            final History item = items.get(itemPosition);

            holder.background.setClickable(true);
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WebActivity) getActivity()).loadUrl(item.url);
                    ((WebActivity) getActivity()).showBrowser();
                }
            });

            // Marks this position selected and rebinds it so its delete button appears; returning
            // true consumes the long press.
            holder.base.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    holder.selectItem(itemPosition);
                    return true;
                }
            });

            // Checks run in this order and the first substring match anywhere in the URL wins;
            // e.g. a URL containing both "facebook" and "google" gets the facebook icon and tint.
            if (item.url.contains("facebook")) {
                holder.icon.setImageResource(R.drawable.facebook);
                tintCircle(holder.background, Color.parseColor("#3b5998"));
            } else if (item.url.contains("instagram")) {
                holder.icon.setImageResource(R.drawable.instagram);
                tintCircle(holder.background, Color.parseColor("#efe9e2"));
            } else if (item.url.contains("google")) {
                holder.icon.setImageResource(R.drawable.google);
                tintCircle(holder.background, Color.parseColor("#3D62CC"));
            } else if (item.url.contains("vimeo")) {
                holder.icon.setImageResource(R.drawable.vimeo);
                tintCircle(holder.background, Color.parseColor("#ffffff"));
            } else if (item.url.contains("dailymotion")) {
                holder.icon.setImageResource(R.drawable.dailymotion);
                tintCircle(holder.background, Color.parseColor("#0064dc"));
            } else if (item.url.contains("metacafe")) {
                holder.icon.setImageResource(R.drawable.metacafe);
                tintCircle(holder.background, Color.parseColor("#ffffff"));
            } else if (item.url.contains("liveleak")) {
                holder.icon.setImageResource(R.drawable.liveleak);
                tintCircle(holder.background, Color.parseColor("#3D62CC"));
            } else if (item.url.contains("funnyordie")) {
                holder.icon.setImageResource(R.drawable.funnyordie);
                tintCircle(holder.background, Color.parseColor("#000000"));
            } else if (item.url.contains("vuclip")) {
                holder.icon.setImageResource(R.drawable.vuclip);
                tintCircle(holder.background, Color.parseColor("#f9e832"));
            } else {
                // Any other site gets its favicon, requested over HTTP from an external favicon
                // service keyed by the page URL and loaded by Picasso into the icon view.
                Picasso.with(context).load("http://www.google.com/s2/favicons?domain_url=" + item.url).into(holder.icon);
                tintCircle(holder.background, Color.parseColor("#FFFFFF"));
            }

            if (selectedItems.get(itemPosition, false)) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setClickable(true);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ContentResolver.delete returns a row count of zero or more, so result >
                        // -1 holds whenever the call returns and the tile is removed locally.
                        // indexOf looks up the item's current index instead of the position
                        // captured at bind time.
                        int result = getActivity().getContentResolver().delete(BookmarkProvider.BOOKMARK_URI, "_id=?", new String[]{"" + item.id});
                        if (result > -1) {
                            int index = items.indexOf(item);
                            items.remove(item);
                            BookmarkItemAdapter.this.notifyItemRemoved(index);
                        }
                    }
                });
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        }

        /**
         * base takes the long press, background takes the tap and the tinted circle, icon shows
         * the site image and deleteButton is shown only for selected tiles.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private FrameLayout base;
            private ImageView icon, background, deleteButton;


            public ViewHolder(final View itemView) {
                super(itemView);
                base = (FrameLayout) itemView.findViewById(R.id.base);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                background = (ImageView) itemView.findViewById(R.id.bg);
                deleteButton = (ImageView) itemView.findViewById(R.id.delete);

            }

            /**
             * Only adds to the selection; the one place it is cleared is the root-view tap set up
             * in onCreateView.
             */
            public void selectItem(int position) {
                selectedItems.put(position, true);
                BookmarkItemAdapter.this.notifyItemChanged(position);
            }
        }
    }

    /**
     * mutate() gives this drawable its own state, so setting its color does not recolor other
     * drawables loaded from circle_1. Shape, gradient and color drawables are tinted; any other
     * type is set untinted.
     */
    private void tintCircle(ImageView imageView, int color) {
        Drawable mDrawable = getResources().getDrawable(R.drawable.circle_1).mutate();
        if (mDrawable instanceof ShapeDrawable) {
            ((ShapeDrawable) mDrawable).getPaint().setColor(color);
        } else if (mDrawable instanceof GradientDrawable) {
            ((GradientDrawable) mDrawable).setColor(color);
        } else if (mDrawable instanceof ColorDrawable) {
            ((ColorDrawable) mDrawable).setColor(color);
        }

        imageView.setImageDrawable(mDrawable);
    }

}
