/*
 * Lists stored filters with play/pause, favourite and delete actions and keeps several kinds of
 * state in step: the "RecentFilter" and "favFilter" ints in the "value" preferences, the filters
 * table, and the in-memory list and FilterItem objects. Binding reads this state to choose icons,
 * and for a row marked default it also writes that id to "favFilter" and records its position.
 * Play/pause moves "RecentFilter" between the item id and -1 and tells the FilterToggleListener.
 * Setting a default rewrites default_or_not in the table and tells the DefaultFilterListener.
 * Every action ends with notifyDataSetChanged, so all rows are rebuilt from the updated state.
 */
package com.velberio.dimglo.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velberio.dimglo.R;
import com.velberio.dimglo.data.FilterDatabase;
import com.velberio.dimglo.data.FilterItem;

import java.util.List;

public final class ShowFiltersAdapter extends RecyclerView.Adapter<ShowFiltersAdapter.ShowFilterViewHolder> {

    private Context context;
    private List<FilterItem> filters;
    private FilterToggleListener toggleListener;
    private DefaultFilterListener defaultListener;
    private EmptyListListener emptyListener;
    /**
     * Position of the row last bound as default; -1 until such a row is bound, and again once it
     * is deleted.
     */
    private int selectedPosition = -1;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Used by togglePlay and setDefault; deleteFilter opens its own helper instead.
     */
    private FilterDatabase database;

    public ShowFiltersAdapter(Context context, List<FilterItem> filters, FilterToggleListener toggleListener, DefaultFilterListener defaultListener, EmptyListListener listener) {
        this.context = context;
        this.filters = filters;
        this.toggleListener = toggleListener;
        this.defaultListener = defaultListener;
        this.emptyListener = listener;
        preferences = context.getSharedPreferences("value", Context.MODE_PRIVATE);
        // One editor serves the adapter's whole lifetime; each put is followed by commit, which
        // writes before returning, so the next bind reads the new value.
        editor = preferences.edit();
        editor.apply();
        database = new FilterDatabase(context);
    }

    @Override
    public final int getItemCount() {
        return filters.size();
    }

    @Override
    public final ShowFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_filters_list, null);
        return new ShowFilterViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(ShowFilterViewHolder viewHolder, int position) {
        FilterItem item = this.filters.get(position);

        // show the bottom border if last item
        if (position == (this.filters.size() - 1))
            viewHolder.borderBottom.setVisibility(View.VISIBLE);
        else viewHolder.borderBottom.setVisibility(View.GONE);

        // set name
        viewHolder.nameText.setText(item.name);
        // load image
        Glide.with(context)
                .load(R.drawable.img5)
                .into(viewHolder.thumbnail);
        // set color to thumbnail
        viewHolder.colorLayout.setBackgroundColor(item.color);
        // set alpha to thumbnail
        viewHolder.alphaLayout.setAlpha((float) ((double) (100 - item.brightness) / 100));
        // set default value
        if (item.defaultOrNot.equals("true")) {
            // Binding doubles as a state update: each bind of a default row overwrites
            // selectedPosition and "favFilter", so both follow the default row bound most
            // recently.
            selectedPosition = position;
            editor.putInt("favFilter", item.id);
            editor.commit();
            // show the favourite icon in red
            viewHolder.favButton.setImageResource(R.drawable.fav_red);
        } else {
            viewHolder.favButton.setImageResource(R.drawable.fav);
        }
        // Only the row whose id equals "RecentFilter" shows pause; with -1 stored every row shows
        // play.
        if ((preferences.getInt("RecentFilter", -1)) == (item.id)) {
            viewHolder.playButton.setImageResource(R.drawable.list_pause_button);
        } else {
            viewHolder.playButton.setImageResource(R.drawable.list_play_button);
        }
        // set default, play/pause and delete actions
        viewHolder.favButton.setOnClickListener(v -> setDefault(item, viewHolder, v));
        viewHolder.playButton.setOnClickListener(v -> togglePlay(item, v));
        viewHolder.deleteButton.setOnClickListener(v -> deleteFilter(item, viewHolder, v));
    }


    /**
     * Tapping the playing row stores -1 and reports a stop. Tapping any other row reports the
     * start first, then writes usageCount + 1 to noOfTimesUsed (usage 4 becomes 5) and stores its
     * id. Only one id fits in "RecentFilter", so starting a new row ends the pause icon on the old
     * one.
     */
    private void togglePlay(FilterItem item, View v) {
        try {
            if ((preferences.getInt("RecentFilter", -1)) == (item.id)) {
                editor.putInt("RecentFilter", -1);
                editor.commit();
                toggleListener.onToggle(item, false);
            } else {
                toggleListener.onToggle(item, true);
                SQLiteDatabase db = database.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("noOfTimesUsed", item.usageCount + 1);
                db.update("filters", contentValues, "id = ?", new String[]{String.valueOf(item.id)});
                // The connection is closed right after the single update; the helper opens a new
                // one on the next getWritableDatabase call.
                db.close();
                editor.putInt("RecentFilter", item.id);
                editor.commit();
            }
            // Rebinding all rows is what puts the play icon back on the row that was playing
            // before.
            notifyDataSetChanged();
        } catch (Exception e) {
            // Failures are only printed; the preference and icons stay as they were before the
            // failing step.
            e.printStackTrace();
        }
    }

    private void deleteFilter(FilterItem item, ShowFilterViewHolder viewHolder, View v) {
        try {
            // The playing filter can't be deleted; the toast asks the user to stop it first.
            if ((preferences.getInt("RecentFilter", -1)) == (item.id)) {
                Toast.makeText(context, "You have to stop this filter first", Toast.LENGTH_LONG).show();
            } else {
                FilterDatabase database = new FilterDatabase(context);
                database.deleteFilter(item.id);
                FilterDatabase.removedCount++;
                // If the deleted row was the bound default, selectedPosition is cleared so
                // setDefault doesn't mark whatever item moves into that index.
                if (viewHolder.getAdapterPosition() == selectedPosition) {
                    selectedPosition = -1;
                }
                filters.remove(viewHolder.getAdapterPosition());
                notifyDataSetChanged();
            }

            if (filters.size() == 0) {
                // Fired after both branches; only removing the last row empties the list.
                emptyListener.onListEmpty("ShowFiltersDialogAdapter");
            }
        } catch (Exception e) {
            Toast.makeText(context, "Oops! Something went wrong Please try again later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Two table writes: first every row's default_or_not becomes 'false', then this id becomes
     * 'true', so at most one row stays default. The in-memory items then follow: the old default
     * at selectedPosition becomes "false" and this row "true". The rebind then records the new
     * position and "favFilter". Example: default at position 2, tap position 5; item 2 becomes
     * "false", item 5 "true", and the bind sets selectedPosition to 5.
     */
    private void setDefault(FilterItem item, ShowFilterViewHolder viewHolder, View v) {
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            db.execSQL("UPDATE filters SET default_or_not='false'");
            db.close();
            // The previous close ended that connection, so a writable database is fetched again
            // for the second update.
            db = database.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("default_or_not", "true");
            db.update("filters", contentValues, "id = ?", new String[]{String.valueOf(item.id)});
            db.close();
            defaultListener.onDefaultChanged(item.id);
            // The old default is switched off in memory only if one is bound; -1 means no such row.
            if (selectedPosition >= 0) {
                FilterItem selectedFilter = filters.get(selectedPosition);
                selectedFilter.defaultOrNot = "false";
            }
            // Reads the holder's current position, not the bound one, so the right item is marked
            // even after earlier deletes.
            FilterItem currentFilter = filters.get(viewHolder.getAdapterPosition());
            currentFilter.defaultOrNot = "true";
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the row views from show_filters_list, including the play and favourite icons that
     * bind swaps.
     */
    final class ShowFilterViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView deleteButton;
        ImageView thumbnail;
        View borderBottom;
        View colorLayout;
        View alphaLayout;
        ImageView playButton;
        ImageView favButton;

        ShowFilterViewHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.showFiltersListFilterName);
            this.deleteButton = view.findViewById(R.id.showFilterListFilterDelete);
            this.thumbnail = view.findViewById(R.id.showFiltersListFilterImage);
            this.borderBottom = view.findViewById(R.id.borderBottom);
            this.colorLayout = view.findViewById(R.id.imgcolorRelative);
            this.alphaLayout = view.findViewById(R.id.imgAlphaRelative);
            this.playButton = view.findViewById(R.id.showFilterListFilterPlay);
            this.favButton = view.findViewById(R.id.showFilterListFilterFav);
        }
    }

    /**
     * Receives the new default's id after the table is updated and before the list is redrawn.
     */
    public interface DefaultFilterListener {
        void onDefaultChanged(int id);
    }

    /**
     * Receives true when a row starts playing and false when it stops; on a start it is called
     * before the usage count and "RecentFilter" are written.
     */
    public interface FilterToggleListener {
        void onToggle(FilterItem item, boolean isPlaying);
    }
}
