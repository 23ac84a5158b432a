/*
 * RecyclerView adapter that lists files with icon, name, size and date, and marks rows whose file
 * is in selectedFiles. displayedFiles is the caller's own list, shown on screen and rewritten by
 * filter. allFiles is a copy of its contents taken at construction and used as the source for
 * filtering. The selection comes from outside through setSelectedFiles.
 */
package com.brideto.brideto.FilePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

     /**
      * This is the same object the caller passed in, so filter's clear and refill are visible to
      * the caller.
      */
     public List<File> displayedFiles;
     /**
      * A copy taken once; files added to the caller's list later are lost on the next filter.
      */
     public List<File> allFiles = new ArrayList<>();

    public ArrayList<File> selectedFiles = new ArrayList<>();

    public FileListAdapter(Context context, List<File> files) {
        displayedFiles = files;
        allFiles.addAll(files);
    }

    @Override
    public void onBindViewHolder( FileViewHolder holder, int position) {
        File current = displayedFiles.get(position);
        // A new FileInfo is built on each bind, so length and modification time are read from disk
        // again every time a row scrolls in.
        FileInfo info = new FileInfo(current);

       // Views are updated only for recognised types; for "document" the recycled holder keeps
       // whatever an earlier file bound into it.
       if(!info.getType().equalsIgnoreCase("document")) {
           holder.thumbnail.setImageResource(info.getIconRes());
           holder.size.setText(info.getSize());
           holder.title.setText(current.getName());
           holder.lastModified.setText(info.getLastModified());
           // contains uses File.equals, which compares paths.
           if(selectedFiles.contains(current)){
               holder.row.setSelected(true);
           }
           else {
               holder.row.setSelected(false);
           }
       }

    }

    @Override
    public int getItemCount() {
        return displayedFiles.size();
    }

    @Override
    public FileViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file, parent, false);
        FileViewHolder viewHolder = new FileViewHolder(itemView);
        return viewHolder;

    }

    public void filter(String query) {
        displayedFiles.clear();

        // An empty query restores the full list. Otherwise the match is a case-insensitive
        // substring: "Rep" becomes "rep" and matches "Monthly_Report.pdf".
        if (query.isEmpty()) {
            displayedFiles.addAll(allFiles);

        } else {
            query = query.toLowerCase();
            for (File file : allFiles) {
                if (file.getName().toLowerCase().contains(query)) {
                    displayedFiles.add(file);
                }
            }
        }

        notifyDataSetChanged();
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private TextView title;
        private TextView size;
        private TextView lastModified;
        private LinearLayout row;


        public FileViewHolder(View itemView){
            super(itemView);

            thumbnail = itemView.findViewById(R.id.item_file_image);
            title = itemView.findViewById(R.id.item_file_title);
            size = itemView.findViewById(R.id.item_file_size);
           lastModified = itemView.findViewById(R.id.item_file_lastmodified);
           row = itemView.findViewById(R.id.item_row);
        }

    }

    public void setSelectedFiles( ArrayList<File> selectedFiles) {
        // Stored by reference, so later changes the caller makes to the list show up on the next
        // bind.
        this.selectedFiles = selectedFiles;

        notifyDataSetChanged();

    }
}
