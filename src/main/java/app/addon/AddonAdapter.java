/*
 * Shows a list of AddonItem rows in a RecyclerView and narrows it by name through a Filter. The
 * full list lives in items and the shown list in filteredItems. Binding and counting read only
 * filteredItems. Filtering reads items, then swaps filteredItems in publishResults and refreshes
 * every row. A row click reports its adapter position to the OnItemClickListener passed to the
 * constructor.
 */
package app.addon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velberia.addonmaker.R;

import java.util.ArrayList;

public class AddonAdapter extends RecyclerView.Adapter<AddonAdapter.AddonViewHolder> implements Filterable {
    public ArrayList<AddonItem> items;
    /**
     * Starts as the same list object as items. After filtering it is either items again or a new
     * list of matches, so clicked positions index this list, not items.
     */
    public ArrayList<AddonItem> filteredItems;
    public OnItemClickListener listener;

    public class AddonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public TextView identifierView;
        public ImageView iconView;
        public OnItemClickListener listener;

        public AddonViewHolder(View itemView, OnItemClickListener listener){
            super(itemView);
            this.nameView = itemView.findViewById(R.id.addon_item_name);
            this.identifierView = itemView.findViewById(R.id.addon_item_identifier);
            this.iconView = itemView.findViewById(R.id.addon_item_icon);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter has
            // pending updates, for example just after notifyDataSetChanged, and that value is
            // passed on unchanged.
            listener.onItemClick(getAdapterPosition());
        }
    }

    public AddonAdapter(ArrayList<AddonItem> items, OnItemClickListener listener) {
        this.items = items;
        this.filteredItems = items;
        this.listener = listener;
    }

    @Override
    public AddonAdapter.AddonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View itemView = inflater.inflate(R.layout.addon_list_item, parent, false);

        return new AddonViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(AddonAdapter.AddonViewHolder holder, final int position) {
        AddonItem item = filteredItems.get(position);
        holder.iconView.setImageBitmap(item.icon);
        holder.nameView.setText(item.name);
        holder.identifierView.setText(item.identifier);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public Filter getFilter(){
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // This runs on a worker thread, so the shown list changes only in publishResults.
                ArrayList<AddonItem> results = filteredItems;
                // An empty constraint restores the full list by reference rather than by copy.
                if (charString.isEmpty()) {
                    results = items;
                } else {
                    ArrayList<AddonItem> matches = new ArrayList<>();
                    for (AddonItem item : items) {
                        // Only name is tested, as a case-insensitive substring match. For example,
                        // "Sw" matches "Diamond Sword" because "diamond sword" contains "sw". The
                        // identifier is never searched.
                        if (item.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            matches.add(item);
                        }
                        results = matches;
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. notifyDataSetChanged rebinds every visible row because no
                // per-item change set is computed.
                filteredItems = (ArrayList<AddonItem>)results.values;
                notifyDataSetChanged();
            }
        };
    }
}
