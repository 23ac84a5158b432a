/*
 * Runs as an IntentService, scanning /sdcard for files that are not hidden and that FileNameUtils
 * supports. It posts the result as a FileList on the default EventBus. From Android O on it uses
 * Files.walk; before that it walks breadth-first with a queue, and both paths apply the same
 * filter.
 */
package com.brideto.brideto.FilePicker;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.model2.FileList;

public class FilePickerService extends IntentService {

    public static final String logTag = FilePickerService.class.getSimpleName();

    public FilePickerService() {
        super("filepicker");
    }

    /**
     * Walks every path under /sdcard and keeps the files that are not hidden and that
     * FileNameUtils supports, as the walk by hand below does.
     */
    public List<File> listStorageFiles() throws IOException {
        String root = "/sdcard";

        // Files.walk also yields directories, which isFile removes; the walk goes depth-first, so
        // the order differs from the queue-based branch.
        Stream<File> result = Files.walk(Paths.get(root)).map(Path::toFile).filter((file) -> file.isFile() && !file.isHidden() && FileNameUtils.isSupportedFile(file));
        return result.collect(Collectors.toList());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.e(logTag, " on Handle intent");

        // java.nio.file is only available from API 26 (O), so older devices use the File-based
        // walk below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try {
                EventBus.getDefault().post(new FileList(listStorageFiles()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            File root = new File("/sdcard");

            final List<File> files = new ArrayList<>();
            // A FIFO queue makes the walk breadth-first: each directory's children go to the back
            // and are handled after the current level.
            final Queue<File> fileTree = new LinkedList<>();

            // listFiles returns null when root cannot be listed; an empty list is then still
            // posted below.
            if (root.listFiles() != null) {
                fileTree.addAll(Arrays.asList(root.listFiles()));

                while (!fileTree.isEmpty()) {
                    File current = fileTree.remove();

                    if (current.isDirectory()) {
                            File[] children = current.listFiles();
                            // Directories that cannot be listed return null and are skipped
                            // without ending the walk.
                            if (children != null) {
                                fileTree.addAll(Arrays.asList(children));
                            }
                    } else {
                        current.lastModified();
                        if (current.exists() && !current.isHidden() && FileNameUtils.isSupportedFile(current)) {
                            files.add(current);
                        }
                    }
                }
            }

            EventBus.getDefault().post(new FileList(files));
        }


    }
}
