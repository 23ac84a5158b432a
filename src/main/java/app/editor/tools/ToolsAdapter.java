/*
 * Feeds a RecyclerView a fixed list of six editing tools, each a label, icon and ToolType, added
 * in the constructor in display order. Rows are inflated from one layout and bound by position. A
 * click on a row looks up the tool at that row's current position and passes its ToolType to the
 * listener given at construction.
 */
package app.editor.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;

import java.util.ArrayList;
import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolViewHolder> {

    public interface OnToolSelectedListener {
        void onToolSelected(ToolType type);
    }

    private List<ToolItem> tools = new ArrayList<>();
    private OnToolSelectedListener listener;

    public ToolsAdapter(OnToolSelectedListener listener) {
        this.listener = listener;
        tools.add(new ToolItem("Brush", R.drawable.ic_brush, ToolType.BRUSH));
        tools.add(new ToolItem("Text", R.drawable.ic_text, ToolType.TEXT));
        tools.add(new ToolItem("Eraser", R.drawable.ic_eraser, ToolType.ERASER));
        tools.add(new ToolItem("Filter", R.drawable.ic_photo_filter, ToolType.FILTER));
        tools.add(new ToolItem("Emoji", R.drawable.ic_insert_emoticon, ToolType.EMOJI));
        tools.add(new ToolItem("Sticker", R.drawable.ic_sticker, ToolType.STICKER));
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_editing_tools, viewGroup, false);
        return new ToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        ToolItem toolItem = tools.get(position);
        holder.txtTool.setText(toolItem.label);
        holder.imgToolIcon.setImageResource(toolItem.icon);
    }

    /**
     * Finds the icon and label views once for each inflated row, and sets the click listener once
     * here rather than on every bind.
     */
    class ToolViewHolder extends RecyclerView.ViewHolder {
        ImageView imgToolIcon;
        TextView txtTool;

        ToolViewHolder(View itemView) {
            super(itemView);
            imgToolIcon = itemView.findViewById(R.id.imgToolIcon);
            txtTool = itemView.findViewById(R.id.txtTool);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read when the click happens, so a recycled holder
                    // reports the tool it shows now; position 3, for example, gives FILTER.
                    listener.onToolSelected(tools.get(getLayoutPosition()).type);
                }
            });
        }
    }

    /**
     * Plain value for one row: display text, drawable resource id, and the ToolType sent on click.
     */
    class ToolItem {
        private String label;
        private int icon;
        private ToolType type;

        ToolItem(String label, int icon, ToolType type) {
            this.label = label;
            this.icon = icon;
            this.type = type;
        }
    }
}
