/*
 * Shows a list of ConjugationRow items in a RecyclerView. Each row inflates the conjugator layout,
 * sets the title and content, and wires its speak button to the listener, or hides the button when
 * no listener was given. The content text colour follows the darkTheme flag passed at
 * construction, overriding the black the view holder sets when it is created.
 */
package dictionary;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import wellefen.pack.lang.pt_BR.R;

public class ConjugatorAdapter extends RecyclerView.Adapter<ConjugatorAdapter.ConjugationViewHolder> {

    private final List<ConjugationRow> items;
    private final boolean darkTheme;
    private final ButtonActionListener listener;

    /**
     * Returning the position as the view type gives each position its own type, so a pooled holder
     * is reused only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ConjugationViewHolder viewHolder, int pos) {
        bindItem(viewHolder, pos);
    }

    @Override public ConjugationViewHolder onCreateViewHolder(ViewGroup vg, int vt) {
        return inflateViewHolder(vg, vt);
    }

    /**
     * The context argument is not kept. The list is stored as passed, not copied, so later changes
     * to it show up in getItemCount and bindItem.
     */
    public ConjugatorAdapter(List<ConjugationRow> items, Context context, boolean darkTheme, ButtonActionListener listener) {
        this.items = items;
        this.listener = listener;
        this.darkTheme = darkTheme;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(final ConjugationViewHolder holder, final int position) {
        ConjugationRow item = items.get(position);
        holder.titleView.setText(item.title);
        holder.contentView.setText(item.content);
        if (listener != null) {
            holder.speakButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is fetched again at click time through the captured position, so the
                    // item passed is whatever sits at that index when the button is clicked.
                    listener.onButtonClick(items.get(position), holder.speakButton);
                }
            });
        } else {
            // INVISIBLE keeps the button's space in the row layout, so titles and content stay
            // aligned with rows that show the button.
            holder.speakButton.setVisibility(View.INVISIBLE);    
        }
        // Dark theme gets black content text and light theme white. This replaces the black set in
        // the ConjugationViewHolder constructor.
        if (darkTheme) {
            holder.contentView.setTextColor(Color.BLACK);
        } else {
            holder.contentView.setTextColor(Color.WHITE);
        }
    }

    public ConjugationViewHolder inflateViewHolder(ViewGroup vg, int vt) {
        View view = LayoutInflater.from(vg.getContext())
                .inflate(R.layout.conjugator, vg, false);
        return new ConjugationViewHolder(view);
    }
    
    public class ConjugationViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView contentView;
        final ImageButton speakButton;

        public ConjugationViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            contentView = (TextView) view.findViewById(R.id.content);
            contentView.setTextColor(Color.BLACK);
            speakButton = (ImageButton) view.findViewById(R.id.speakbutton);
        }
    }
}
