/*
 * Shows the stored filters as RecyclerView rows, each with its name, a fixed thumbnail tinted with
 * the filter's color and dimmed by its brightness, and a delete button. A delete first reads the
 * "RecentFilter" int from the "value" preferences and refuses, with a toast, to remove the filter
 * whose id matches it. Any other filter is deleted from the database and from the list, and
 * FilterDatabase.removedCount is raised. Once the list is empty the EmptyListListener gets the tag
 * "DeleteFiltersDialogAdapter". The list is the caller's own object, so removals show up in it
 * too.
 */
package com.velberio.dimglo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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

public final class DeleteFiltersAdapter extends RecyclerView.Adapter<DeleteFiltersAdapter.DeleteFilterViewHolder> {

    Context context;
    List<FilterItem> filters;
    EmptyListListener listener;
    public DeleteFiltersAdapter(Context context, List<FilterItem> filters, EmptyListListener listener){
        this.context = context;
        this.filters = filters;
        this.listener = listener;
        // Assigns the preferences field declared further down; every delete click reads it again,
        // so the running filter id is never out of date.
        preferences = context.getSharedPreferences("value", Context.MODE_PRIVATE);
    }

    @Override
    public final int getItemCount() {
        return filters.size();
    }

    @Override
    public final DeleteFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.limit_exceed_dialog_list, null);
        return new DeleteFilterViewHolder(view);
    }

    SharedPreferences preferences;

    /**
     * The dim layer's alpha is (100 - brightness) / 100, so brightness 30 gives 0.7 and brightness
     * 100 gives 0.
     */
    @Override
    public final void onBindViewHolder(DeleteFilterViewHolder viewHolder, int position) {
        // The item is bound by position; a delete reads the holder's position again for the entry it
        // removes.
        FilterItem item = this.filters.get(position);
        viewHolder.nameText.setText(item.name);

        // Only the last row shows a bottom border; the else branch is needed because a recycled
        // holder keeps the visibility it had before.
        if (position == (this.filters.size() - 1))
            viewHolder.borderBottom.setVisibility(View.VISIBLE);
        else viewHolder.borderBottom.setVisibility(View.GONE);

        // load image
        Glide.with(context)
                .load(R.drawable.img5)
                .into(viewHolder.thumbnail);
        // set color to thumbnail
        viewHolder.colorLayout.setBackgroundColor(item.color);

        // set alpha to thumbnail
        viewHolder.alphaLayout.setAlpha((float) ((double) (100 - item.brightness) / 100));

        // delete
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                try {
                    // "RecentFilter" holds the id of the filter now playing, or -1 when none is
                    // stored, so -1 matches no row.
                    if( (preferences.getInt("RecentFilter", -1)) == (item.id) ){
                        Toast.makeText(context, "You have to stop this filter first", Toast.LENGTH_LONG).show();
                    }else{
                        FilterDatabase database = new FilterDatabase(context);
                        database.deleteFilter(item.id);
                        FilterDatabase.removedCount++;
                        // Removes by the holder's current adapter position rather than the bound
                        // position, since earlier deletes shift later rows; notifyDataSetChanged
                        // then rebinds every row so the border moves to the new last row.
                        filters.remove(viewHolder.getAdapterPosition());
                        notifyDataSetChanged();
                    }

                    // Checked after both branches; only a successful removal of the last remaining
                    // row can make the list empty.
                    if(filters.size() == 0){
                        listener.onListEmpty("DeleteFiltersDialogAdapter");
                    }

                }catch(Exception e){
                    // Any failure from the database or the list ends in this generic toast instead
                    // of propagating out of the click.
                    Toast.makeText(context, "Oops! Something went wrong Please try again later", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Looks up the row's views once from limit_exceed_dialog_list so that each bind only sets
     * values.
     */
    final class DeleteFilterViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView deleteButton;
        ImageView thumbnail;
        View borderBottom;
        View colorLayout;
        View alphaLayout;
        DeleteFilterViewHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.deleteBoxFilterName);
            this.deleteButton = view.findViewById(R.id.deleteBoxFilterDelete);
            this.thumbnail = view.findViewById(R.id.showDeleteListFilterImage);
            this.colorLayout = view.findViewById(R.id.deleteImgColorRelative);
            this.alphaLayout = view.findViewById(R.id.deleteImgAlphaRelative);
            this.borderBottom = view.findViewById(R.id.deleteBorderBottom);
        }
    }
}
