/*
 * List adapter over a Playlist. Rows are inflated from a layout the screen supplies and recycled
 * through convertView. getCount and getItem accept a null playlist, and setPlaylist swaps the
 * backing list and asks the list to redraw. Each getView fills the title and description and
 * highlights the row at the playlist's current index, so a moved cursor shows once the rows are
 * redrawn.
 */
package com.teldelor.devro.tamir01;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each from the screen's row layout: the title (or the URI
 * when there is none) and the description. The current track's row is marked.
 */
class PlaylistAdapter extends BaseAdapter {
    /**
     * Translucent white drawn behind the current row.
     */
    private static final int CURRENT_ROW_COLOR = 0x55ffffff;
    private final Context context;
    private final int rowLayoutResId;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
        this.context = context;
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    /**
     * Swaps the playlist and redraws the rows.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    /**
     * The AudioItem of that row, or null.
     */
    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // attachToRoot false gives the row the parent's layout params without adding it; the
            // list attaches it itself.
            row = LayoutInflater.from(context).inflate(rowLayoutResId, parent, false);
        }
        // getView is only asked for positions below getCount, so while the playlist is set the
        // item is non-null.
        AudioItem item = getItem(position);
        String title = item.getTitle();
        TextView titleView = (TextView) row.findViewById(R.id.row_title);
        // A null or empty title falls back to the track's uri.
        titleView.setText(title != null && title.length() > 0 ? title : item.getUri());
        TextView descriptionView = (TextView) row.findViewById(R.id.row_description);
        String description = item.getDescription();
        descriptionView.setText(description);
        // The description view collapses with GONE when empty, so the title has the row to itself.
        descriptionView.setVisibility(description != null && description.length() > 0 ? View.VISIBLE : View.GONE);
        boolean current = playlist.isCurrentIndex(position);
        // Bold and background are set on every row, current or not, because a recycled view may
        // still carry the highlight from its previous position.
        titleView.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        row.setBackgroundColor(current ? CURRENT_ROW_COLOR : Color.TRANSPARENT);
        return row;
    }
}
