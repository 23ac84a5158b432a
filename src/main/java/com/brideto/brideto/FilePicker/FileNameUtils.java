/*
 * Classifies file names by extension into six kinds: document, PDF, spreadsheet, archive,
 * presentation and APK. Each kind has a fixed table, and matching ignores case. getExtension pulls
 * the extension from a name, and each is* predicate checks it against one table. isSupportedFile
 * is true when any of the six match and acts as the filter for the storage scan. FileInfo uses the
 * same predicates to choose a category and icon.
 */
package com.brideto.brideto.FilePicker;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FileNameUtils {

    private static String[] documentExtensions = {"doc", "docm", "docx", "dot", "mcw", "rtf", "pages", "odt", "ott"};
    private static String[] pdfExtensions = {"pdf"};
    private static String[] spreadsheetExtensions = {"xls", "xlk", "xlsb", "xlsm", "xlsx", "xlr", "xltm", "xlw", "numbers", "ods", "ots"};
    private static String[] archiveExtensions = {"cab", "7z", "alz", "arj", "bzip2", "bz2", "dmg", "gzip", "gz", "jar", "lz", "lzip", "lzma", "zip", "rar", "tar", "tgz"};
    private static String[] presentationExtensions = {"pptx", "keynote", "ppt", "pps", "pot", "odp", "otp"};
    private static String apkExtension = "apk";


    /**
     * A name with no extension gives an empty string, which matches no table, so the file is
     * rejected.
     */
    public static Boolean isSupportedFile(File file) {
        String filename = file.getName();
        String extension = FileNameUtils.getExtension(filename);
        return isDocument(extension) || isPdf(extension) || isArchive(extension) || isSpreadsheet(extension) ||
                isPresentation(extension) || isApk(extension);
    }

    public static Boolean isApk(String extension) {
        return extension.equalsIgnoreCase(apkExtension);
    }

    public static Boolean isArchive(String extension) {
        for (int i = 0; i < archiveExtensions.length; i++) {
            if (archiveExtensions[i].equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    public static Boolean isSpreadsheet(String extension) {
        for (int i = 0; i < spreadsheetExtensions.length; i++) {
            if (spreadsheetExtensions[i].equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    public static Boolean isPdf(String extension ) {
        for(int i = 0; i < pdfExtensions.length; i++) {
            if(pdfExtensions[i].equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }
    public static Boolean isPresentation(String extension) {
        for (int i = 0; i < presentationExtensions.length; i++) {
            if (presentationExtensions[i].equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    public static Boolean isDocument(String extension) {
        for (int i = 0; i < documentExtensions.length; i++) {
            if (documentExtensions[i].equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    public static String getExtension(String str) {
        String encodedURL = str;
        try {
            // getFileExtensionFromUrl reads URL text and returns nothing for names with characters
            // such as spaces, so the name is percent-encoded first. URLEncoder writes spaces as
            // "+", which is changed to "%20". Example: "my report.PDF" becomes "my%20report.PDF",
            // which gives "PDF" and then "pdf".
            encodedURL= URLEncoder.encode(str, "UTF-8").replace("+", "%20");

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported; fall back to the raw name
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(encodedURL);
        return extension.toLowerCase();
    }

}
