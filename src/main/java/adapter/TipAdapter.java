/*
 * Binds a list of TipItem objects to RecyclerView rows. Each row inflates item_tip once, its
 * holder keeps the title and description views, and binding copies the tip at that position into
 * them.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnetro.donttouchmyphone.R;

import java.util.List;

import model.TipItem;

/**
 * Shows each tip's title and text.
 */
public class TipAdapter extends RecyclerView.Adapter<TipAdapter.TipHolder> {
    private final Context context;
    private final List<TipItem> tips;

    public TipAdapter(Context context, List<TipItem> tips) {
        this.context = context;
        this.tips = tips;
    }

    @Override
    public TipHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, since RecyclerView attaches rows itself.
        return new TipHolder(LayoutInflater.from(context).inflate(R.layout.item_tip, parent, false));
    }

    @Override
    public void onBindViewHolder(TipHolder holder, int position) {
        holder.title.setText(tips.get(position).getTitle());
        holder.description.setText(tips.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so the count follows later changes to it.
        return tips.size();
    }

    static class TipHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        TipHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
        }
    }
}
