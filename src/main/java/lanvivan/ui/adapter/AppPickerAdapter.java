/*
 * Lists app entries in a RecyclerView, showing each entry's icon and summary, grouped under
 * section headers keyed by the entry's sectionKey. Through SectionAdapterSource it supplies header
 * ids, creates header views and binds header titles; the StickyHeaderDecoration built in
 * ListAppFragment is given this adapter. A tap on the row or on its add button reports the same
 * entry and bind-time position to one ItemClickListener. setItems replaces the whole list and
 * rebinds all rows.
 */
package lanvivan.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import common.R;
import ads.impl.base.SectionAdapterSource;
import lanvivan.models.AppEntry;

public class AppPickerAdapter extends RecyclerView.Adapter<AppPickerAdapter.ItemViewHolder> implements SectionAdapterSource {
    private LayoutInflater inflater;
    private Context context;
    private List<AppEntry> items;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(AppEntry item, int position);
    }

    public AppPickerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<AppEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public AppEntry getItem(int pos) {
        // Returns null when no list is set or pos is at or past the end, so callers such as
        // ListAppFragment.onHeaderChanged can check for null.
        if (items != null && items.size() > pos) {
            return items.get(pos);
        }
        return null;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cs_item_list_app, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final AppEntry entry = items.get(position);
        holder.icon.setImageDrawable(entry.icon);
        holder.nameText.setText(entry.summary);
        // The position is captured at bind time, not read from the holder on click. Both handlers
        // need a listener to have been set, because the click helpers do not check for null.
        holder.root.setOnClickListener((v) -> {
            onRowClick(entry, position, v);
        });
        holder.addButton.setOnClickListener((v) -> {
            onIconClick(entry, position, v);
        });
    }

    private void onRowClick(AppEntry entry, int pos, View v) {
        listener.onItemClick(entry, pos);
    }

    private void onIconClick(AppEntry entry, int pos, View v) {
        listener.onItemClick(entry, pos);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        public View root;
        ImageView icon;
        TextView nameText;
        RelativeLayout addButton;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            icon = (ImageView) root.findViewById(R.id.item_app_icon);
            nameText = (TextView) root.findViewById(R.id.item_app_name);
            addButton = (RelativeLayout) root.findViewById(R.id.item_add);
        }
    }

    // Items sharing the first character of their section key share a header.
    @Override
    public long getHeaderId(int position) {
        // The id is the character code of the key's first character, so a key "C" gives 67. The
        // key must be non-empty for charAt(0).
        return items.get(position).sectionKey.charAt(0);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindHeader((HeaderViewHolder) viewHolder, position);
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.cs_item_list_app_header, parent, false);
        return new HeaderViewHolder(view);
    }

    public void bindHeader(HeaderViewHolder headViewHolder, int position) {
        final AppEntry entry = items.get(position);
        // The title is the full sectionKey of the item at that position, not just the first
        // character used for the header id.
        headViewHolder.titleText.setText(entry.sectionKey);
    }

    /**
     * Holds the header row and its title text view.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView titleText;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            titleText = (TextView) root.findViewById(R.id.tv);
        }
    }

}
