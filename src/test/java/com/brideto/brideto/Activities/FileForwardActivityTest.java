package com.brideto.brideto.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;
import com.brideto.brideto.R;
import com.brideto.brideto.Services.FileUploadService;
import com.brideto.brideto.Services.ImageUploadService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.model.ChatInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Files another app shares into this one (ACTION_SEND to FileForwardActivity, the manifest's
 * filter) sent to 15550000002; the app as 15550000001.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileForwardActivityTest {

    /**
     * Static so the peer stays logged in across tests; JUnit makes a new instance of this class
     * for each test.
     */
    private static final String PEER = "15550000002@xmpp.example";
    private static Peer peer;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        Host.login("15550000001");
        // Logged in only for the first test and closed once, in closePeer after the last.
        if (peer == null) {
            peer = Peer.login("15550000002");
        }
        app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Starts each test with no conversation rows, so the row found by id in the PDF test
        // belongs to that test.
        resolver.delete(MyContentProviders.conversationUri, null, null);
        Host.addAppUser("15550000002", "Bob");
        // A new temporary folder and a new registration on every run, because each test gets a
        // fresh Application and package manager.
        OtherAppFiles.install();
    }

    @AfterClass
    public static void closePeer() {
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void jpegFromAnotherAppsProviderGoesToTheContactAndOpensTheirChat() throws Exception {
        Host.writeJpeg(new File(OtherAppFiles.ownFolder, "photo.jpg"), 40, 30, Color.RED);
        FileForwardActivity picker = share("image/jpeg", Uri.parse("content://" + OtherAppFiles.AUTHORITY + "/own/photo.jpg"));
        send(picker);

        Intent upload = Host.startedService(ImageUploadService.class);
        assertEquals(PEER, upload.getStringExtra("remoteuser"));
        File copy = new File(((ChatInfo) upload.getSerializableExtra("imageentry")).message);
        // The /own file is reachable only as a stream, so the activity has to copy it into
        // external storage before uploading. The width check proves the copy decodes as the same
        // 40-pixel-wide picture.
        assertTrue(copy.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertEquals(40, BitmapFactory.decodeFile(copy.getPath()).getWidth());
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PEER, chat.getStringExtra(ChatActivity.REMOTE_USER_EXTRA));
        // Started services stay queued until run here; only then does the upload reach the peer,
        // whose body begins with "img,".
        Host.runStartedServices();
        assertTrue(peer.receives(m -> m.getBody() != null && m.getBody().startsWith("img,"), 20_000));
    }

    @Test
    public void pdfFromAnotherAppBecomesARowOfTheContactsChat() throws Exception {
        // A file in shared storage. The provider also reports its path in the _data column, so the
        // app may use the path instead of the stream.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/report.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4\n% report\n%%EOF\n".getBytes());
        FileForwardActivity picker = share("application/pdf", Uri.parse("content://" + OtherAppFiles.AUTHORITY + "/shared/Download/report.pdf"));
        send(picker);

        Intent upload = Host.startedService(FileUploadService.class);
        assertEquals(PEER, upload.getStringExtra("receiver_name"));
        // Looks up the conversation row the upload refers to by the "id" extra; 0 if that extra is
        // missing, which then finds no row.
        try (Cursor row = app.getContentResolver().query(MyContentProviders.conversationUri, null, "id=?",
                new String[]{String.valueOf(upload.getLongExtra("id", 0))}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(PEER, row.getString(row.getColumnIndex("remote_user_id")));
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        assertTrue(Host.await(() -> Host.findText(list, "report.pdf") != null, 5_000));
        Host.runStartedServices();
        assertTrue(peer.receives(m -> m.getBody() != null && m.getBody().startsWith("doc,"), 20_000));
    }

    @Test
    public void documentStreamedInPartsIsSavedWhole() throws Exception {
        byte[] head = "%PDF-1.4\n".getBytes();
        byte[] tail = "% notes\n%%EOF\n".getBytes();
        Uri notes = Uri.parse("content://" + OtherAppFiles.AUTHORITY + "/own/notes.pdf");
        // The other app writes the file into a pipe: each read gives what has arrived so far.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(notes,
                () -> new SequenceInputStream(new ByteArrayInputStream(head), new ByteArrayInputStream(tail)));
        send(share("application/pdf", notes));

        // Nine bytes of head plus fourteen of tail give 23. A copy that stops after the first read
        // would be only 9 bytes long.
        assertEquals(head.length + tail.length, new File(Host.startedService(FileUploadService.class).getStringExtra("file_path")).length());
    }

    @Test
    public void picturesSharedAsFilesGoToTheContact() throws Exception {
        File photo = Host.writeJpeg(new File(Environment.getExternalStorageDirectory(), "beach.jpg"), 40, 30, Color.BLUE);
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").setClass(app, FileForwardActivity.class)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(Uri.fromFile(photo))));
        send(Robolectric.buildActivity(FileForwardActivity.class, share).setup().get());

        assertEquals(photo.getPath(), ((ChatInfo) Host.startedService(ImageUploadService.class).getSerializableExtra("imageentry")).message);
    }

    @Test
    public void forwardedLocationReachesTheContactAsALocation() throws Exception {
        // A location forward arrives as ACTION_MAIN with type text/lat_lng, and the text is put
        // under an extra with the same name.
        Intent forward = new Intent(app, FileForwardActivity.class).setAction(Intent.ACTION_MAIN)
                .setType("text/lat_lng").putExtra("text/lat_lng", "Harbour: (53.54,9.98)");
        send(Robolectric.buildActivity(FileForwardActivity.class, forward).setup().get());

        // The peer sees the forwarded text with "Loc" in front of it.
        assertTrue(peer.receives(m -> "LocHarbour: (53.54,9.98)".equals(m.getBody()), 20_000));
    }

    @Test
    public void sharesWithNothingToSendOpenAndEndTheScreenWithANote() throws Exception {
        // A share with no stream must open without throwing. Only the second screen's outcome is
        // checked.
        share("text/plain", null);
        // The provider has no such file, so openFile throws FileNotFoundException and loading
        // fails.
        FileForwardActivity picker = share("image/jpeg", Uri.parse("content://" + OtherAppFiles.AUTHORITY + "/own/deleted.jpg"));

        assertTrue(Host.await(picker::isFinishing, 10_000));
        assertEquals("Failed to load attachment", ShadowToast.getTextOfLatestToast());
    }

    /** The share as Android delivers it: the activity that the manifest's filters pick for it. */
    private FileForwardActivity share(String type, Uri stream) {
        Intent share = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, stream);
        // Resolves through the package manager, so the manifest's intent filter is what picks the
        // activity; the assert fails if another activity matches first.
        share.setClassName(app, app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        assertEquals(FileForwardActivity.class.getName(), share.getComponent().getClassName());
        return Robolectric.buildActivity(FileForwardActivity.class, share).setup().get();
    }

    /** Picks Bob and taps send, again while the screen asks to wait for the file. */
    private static void send(FileForwardActivity picker) throws Exception {
        RecyclerView contacts = picker.findViewById(R.id.rv_frwd_cntct);
        assertTrue(Host.await(() -> Host.findText(contacts, "Bob") != null, 5_000));
        Host.tapRow(contacts, Host.findText(contacts, "Bob"));
        // Clicks send again on each poll until the screen finishes, because the first taps can
        // land while the file is still loading.
        assertTrue(Host.await(() -> {
            picker.findViewById(R.id.fab_frwad_contact).performClick();
            return picker.isFinishing();
        }, 10_000));
    }

    /**
     * The provider of another installed app (package com.example.files): /own/NAME is a file of its
     * private folder, given only as a stream; /shared/PATH a file of the shared storage, which it
     * also names by its path (the _data column), as the device's file and download providers do.
     */
    public static class OtherAppFiles extends ContentProvider {
        static final String AUTHORITY = "com.example.files.provider";
        static File ownFolder;

        static void install() throws Exception {
            ownFolder = Files.createTempDirectory("com.example.files").toFile();
            ProviderInfo info = new ProviderInfo();
            info.authority = AUTHORITY;
            info.name = OtherAppFiles.class.getName();
            info.packageName = "com.example.files";
            info.exported = true;
            PackageInfo files = new PackageInfo();
            files.packageName = info.packageName;
            files.providers = new ProviderInfo[]{info};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(files);
            Robolectric.buildContentProvider(OtherAppFiles.class).create(info);
        }

        private static boolean shared(Uri uri) {
            // The first path segment alone chooses the root: "shared" means external storage,
            // anything else the private folder.
            return "shared".equals(uri.getPathSegments().get(0));
        }

        private static File file(Uri uri) {
            // Cuts off the leading slash, the first segment and the slash after it. For
            // "/shared/Download/report.pdf" that is 6 + 2 = 8 characters, leaving
            // "Download/report.pdf".
            String rest = uri.getPath().substring(uri.getPathSegments().get(0).length() + 2);
            return new File(shared(uri) ? Environment.getExternalStorageDirectory() : ownFolder, rest);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            File file = file(uri);
            // Only /shared rows have a _data column. For /own the app can learn the name and size
            // but has to read the bytes through openFile.
            MatrixCursor row = new MatrixCursor(shared(uri)
                    ? new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.DATA}
                    : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            row.addRow(shared(uri) ? new Object[]{file.getName(), file.length(), file.getPath()}
                    : new Object[]{file.getName(), file.length()});
            return row;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Always read-only, whatever mode is asked for. A missing file makes the open throw
            // FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // The type comes from the extension alone: .pdf or else JPEG.
            return uri.getPath().endsWith(".pdf") ? "application/pdf" : "image/jpeg";
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
