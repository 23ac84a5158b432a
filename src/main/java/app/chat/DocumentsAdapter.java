package app.chat;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;

import app.model.ChatInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * List of the documents of one chat: a type icon, the file name and its size. Each item's message
 * field is the file path. Taps are handled by the list's owner.
 */
public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.DocumentViewHolder> {
    private final Context context;
    private final ArrayList<ChatInfo> items;

    public DocumentsAdapter(Context context, ArrayList<ChatInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_document_item, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        String path = items.get(position).message;
        // A missing path shows an empty name, an empty info line and the generic file icon instead
        // of throwing.
        if (path == null) {
            path = "";
        }
        File file = new File(path);
        holder.nameView.setText(file.getName());
        String extension = "";
        // Only the text after the last dot counts: "report.final.PDF" gives "pdf". A name ending
        // in "." gives "".
        int dot = file.getName().lastIndexOf('.');
        if (dot >= 0) {
            // Lower-cased with Locale.ROOT so the switch in iconFor matches on any device locale.
            extension = file.getName().substring(dot + 1).toLowerCase(Locale.ROOT);
        }
        String info = extension.toUpperCase(Locale.ROOT);
        // The size shows only for a file present on this device. Otherwise the info line is just
        // the extension, or empty.
        if (file.exists()) {
            String size = Formatter.formatShortFileSize(context, file.length());
            // Gives "PDF · " followed by the size. With no extension it gives the size alone, with
            // no leading separator.
            info = info.isEmpty() ? size : info + " \u00B7 " + size;
        }
        holder.infoView.setText(info);
        holder.iconView.setImageResource(iconFor(extension));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Expects the lower-case extension. Anything not listed, including "", gets the generic file
     * icon.
     */
    private int iconFor(String extension) {
        switch (extension) {
            case "pdf":
                return R.drawable.pdf;
            case "doc":
            case "docx":
            case "txt":
            case "rtf":
                return R.drawable.doc;
            case "xls":
            case "xlsx":
            case "csv":
                return R.drawable.excel;
            case "ppt":
            case "pptx":
                return R.drawable.ppt;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.zip;
            case "apk":
                return R.drawable.ic_apk;
            default:
                return R.drawable.file;
        }
    }

    static class DocumentViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final TextView infoView;

        DocumentViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.doc_item_icon);
            nameView = itemView.findViewById(R.id.doc_item_name);
            infoView = itemView.findViewById(R.id.doc_item_info);
        }
    }
}
