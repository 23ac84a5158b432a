/*
 * Works out display data for one file: a category label, an icon resource, a readable size and a
 * modification date. The constructor does all of it through resolveType, which classifies the
 * extension with FileNameUtils. Size, date and icon are filled in only for recognised categories.
 * Any other file keeps type "document", a null size and date, and icon 0.
 */
package com.brideto.brideto.FilePicker;

import com.brideto.brideto.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileInfo {

    private String type;
    private String size;
    private String lastModified;
    private int iconRes;

    public FileInfo(File file) {
       // resolveType fills iconRes, size and lastModified as side effects, so it must run before
       // any getter.
       this.type = resolveType(file);

    }

    public int getIconRes() {
        return iconRes;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    public String getLastModified() {
        return lastModified;
    }

    public static  String formatDate(long millis) {
        // Gives day/month/year in the default time zone; a new formatter on each call means no
        // SimpleDateFormat instance is shared between threads.
        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        return format.format(new Date(millis));
    }

    public String resolveType(File file) {
        // "document" marks a file that was not recognised, not a word-processor file, which gets
        // "word". FileListAdapter skips rows with this value.
        String type = "document";
        String fileName = file.getName();

        String extension = FileNameUtils.getExtension(fileName);

        // The branches are tested in order; the extension tables share no entry, so at most one of
        // them matches.
        if (FileNameUtils.isDocument(extension)) {
            type = "word";
            iconRes = R.drawable.doc;
            size = formatSize(file.length());
            lastModified = formatDate(file.lastModified());

        } else if (FileNameUtils.isPdf(extension)) {
            type = "pdf";
            iconRes = R.drawable.pdf;

            size = formatSize(file.length());
            lastModified = formatDate(file.lastModified());

        } else if (FileNameUtils.isArchive(extension)) {
            type = "archive";
            this.iconRes = R.drawable.zip;

            size = formatSize(file.length());
            lastModified = formatDate(file.lastModified());

        } else if (FileNameUtils.isSpreadsheet(extension)) {
            type = "excel";
            this.iconRes = R.drawable.excel;

            size = formatSize(file.length());
            this.lastModified = formatDate(file.lastModified());

        } else if (FileNameUtils.isPresentation(extension)) {
            type = "powerpoint";
            this.iconRes = R.drawable.ppt;

            size = formatSize(file.length());
            this.lastModified = formatDate(file.lastModified());

        } else if (FileNameUtils.isApk(extension)) {
            type = "apk";
            this.iconRes = R.drawable.ic_apk;

            size = formatSize(file.length());
            this.lastModified = formatDate(file.lastModified());

        }
        return type;
    }
    public static String formatSize (long size){
        // Zero or negative lengths, for example a missing file, give "0" with no unit, which also
        // keeps log10 away from zero.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The unit index is floor(log base 1024 of size). Example: for 1536, 1.058 truncates to 1,
        // and 1536/1024 = 1.5 is formatted by "#" with half-even rounding to "2", giving "2 KB".
        // 1023 stays "1023 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    }
