package com.brideto.brideto.Services;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.brideto.brideto.FilePicker.FileNameUtils;

import app.model2.FileList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;

/**
 * Walks the shared external storage breadth-first, collects the files that FileNameUtils accepts,
 * and posts the list on the default EventBus.
 */
public class FilePickerWorker extends Worker {
    public FilePickerWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Worker.Result doWork() {
        File dir = Environment.getExternalStorageDirectory();
        List<File> listFile = new ArrayList<>();
        Queue<File> fileTree = new LinkedList<>();
        boolean isHiddenFolder=false;
        // If the root cannot be listed, an empty list is still posted.
        if (dir.listFiles() != null) {
            fileTree.addAll(Arrays.asList(dir.listFiles()));
            while (!fileTree.isEmpty()) {
                File file = fileTree.remove();
                if (file.isDirectory()){
                    File[] children = file.listFiles();
                    // unreadable directories return null
                    if (children == null)
                        continue;
                    // A hidden directory is not descended; hidden files in a visible one are
                    // left out below.
                    isHiddenFolder=file.isHidden();
                    if (isHiddenFolder){
                        Log.e("Check Folder Status",file.getName()+" :isHidden");
                    }
                    if (!isHiddenFolder)
                        fileTree.addAll(Arrays.asList(children));
                }
                else if (file.exists() && !file.isHidden() && FileNameUtils.isSupportedFile(file)){
                    listFile.add(file);
                }
            }
        }
        EventBus.getDefault().post(new FileList(listFile));
        return Worker.Result.success();
    }
}
