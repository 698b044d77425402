/*
 * Displays app items in a RecyclerView, each row showing icon, title, a first-launch dot and, for
 * clone items, a numbered label. setApps supplies the list, and addApp, setApp, removeApp and
 * moveApp then edit that shared list in place. Each of them sends a change notification after
 * editing so the RecyclerView stays in step. Clicks and long clicks go to one optional
 * AppClickListener. Items marked as being added get a two-step progress animation on their icon.
 */
package lanvivan.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ext.ui.widgets.LabelView;
import ext.ui.widgets.LauncherIconView;

import lanvivan.models.AppItem;
import lanvivan.models.CloneItem;

import java.util.Collections;
import java.util.List;

import common.R;
import ads.impl.base.DialogUtils;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * The position passed to both callbacks is the adapter position read at click time, which
     * RecyclerView reports as NO_POSITION (-1) if the row is no longer tied to data.
     */
    public static interface AppClickListener {
        boolean onAppLongClick(int position, View v, AppItem item);

        void onAppClick(int position, AppItem item);
    }

    private LayoutInflater inflater;
    /**
     * Null until setApps is called. getItemCount and getApps treat null as empty, but the mutators
     * require a list to have been set.
     */
    private List<AppItem> apps;
    private AppClickListener listener;

    public AppListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addApp(AppItem item) {
        // Appends at the end, so with 3 items the new one goes to index 3 and only that slot is
        // reported as inserted.
        int pos = apps.size();
        apps.add(pos, item);
        notifyItemInserted(pos);
    }

    public void setApp(int item, AppItem newItem) {
        apps.set(item, newItem);
        notifyItemChanged(item);
    }

    public void removeApp(AppItem item) {
        // Matching uses equals. When nothing matched no notification is sent; otherwise every row
        // is rebound.
        if (apps.remove(item)) {
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = inflater.inflate(R.layout.cs_item_launcher_app, parent, false);
        return new AppViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, final int position) {
        final AppItem item = apps.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.nameText.setText(item.getTitle());
        // The dot appears only for an item that is on its first launch and is not still being
        // added.
        if (item.firstLaunch && !item.adding) {
            holder.firstOpenDot.setVisibility(View.VISIBLE);
        } else {
            holder.firstOpenDot.setVisibility(View.INVISIBLE);
        }
        // Both handlers keep the item from this bind and read the current position on click.
        holder.itemView.setOnClickListener(label -> onAppClick(holder.getAdapterPosition(), item, label));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    return listener.onAppLongClick(holder.getAdapterPosition(), v, item);
                // Without a listener the long click is still reported as consumed.
                return true;
            }

        });
        if (item instanceof CloneItem) {
            CloneItem cloneItem = (CloneItem) item;
            holder.spaceLabel.setVisibility(View.VISIBLE);
            // Shows the clone position counted from one. The int sum is computed before the string
            // append, so position 2 shows "3", not "21".
            holder.spaceLabel.setText(cloneItem.getPosition() + 1 + "");
        } else {
            holder.spaceLabel.setVisibility(View.INVISIBLE);
        }
        // Items being added step their progress from 40 to 80; the others show 100 with no
        // animation.
        if (item.adding) {
            animateIcon(holder.icon);
        } else {
            holder.icon.setProgress(100, false);
        }

    }

    private void onAppClick(int pos, AppItem item, View view) {
        if (listener != null)
            listener.onAppClick(pos, item);
    }

    // Raises the icon progress to 40, then to 80 after a short delay.
    private void animateIcon(final LauncherIconView icon) {

        icon.setProgress(40, true);
        DialogUtils.getDeferredManager().when(() -> {
            // Sleeps 300 ms inside the deferred manager's when, then the done callback raises the
            // same icon view's progress to 80.
            sleepBriefly();
        }).done((Void v) -> {
            finishIconAnimation(icon, v);
        });

    }

    private static void sleepBriefly() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void finishIconAnimation(final LauncherIconView icon, Void v) {
        icon.setProgress(80, true);
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    public List<AppItem> getApps() {
        // Returns the same list passed to setApps, so edits made through it bypass the adapter's
        // change notifications.
        if (apps == null) {
            return Collections.emptyList();
        }
        return apps;
    }

    public void setApps(List<AppItem> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void setListener(AppClickListener listener) {
        this.listener = listener;
    }

    public void moveApp(int from, int to) {
        // Removes before reinserting, so to is an index into the shortened list; for example,
        // [A,B,C] with moveApp(0, 2) gives [B,C,A].
        final AppItem app = apps.remove(from);
        apps.add(to, app);
        notifyItemMoved(from, to);
    }

    public void refreshApp(AppItem item) {
        // Only sends a notification. The item must already be in the list, matched by equals,
        // otherwise nothing happens.
        int pos = apps.indexOf(item);
        if (pos >= 0) {
            notifyItemChanged(pos);
        }
    }

    /**
     * Looks up the row's child views once so that binding does not search for them again.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        LauncherIconView icon;
        TextView nameText;
        LabelView spaceLabel;
        View firstOpenDot;
        public View view;

        public AppViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            icon = (LauncherIconView) view.findViewById(R.id.iconView);
            nameText = (TextView) view.findViewById(R.id.nameView);
            spaceLabel = (LabelView) view.findViewById(R.id.spaceLabelView);
            firstOpenDot = view.findViewById(R.id.firstOpenDot);
        }

    }
}
