package app.model2;

import java.io.File;
import java.util.List;

/**
 * EventBus event with the documents found by the file scanner; the list may be empty.
 */
public class FileList {
    /**
     * Stored as given, not copied, so later changes to the list show through.
     */
    private final List<File> files;

    public FileList(List<File> files) {
        this.files = files;
    }

    public List<File> getFiles() {
        return files;
    }
}
