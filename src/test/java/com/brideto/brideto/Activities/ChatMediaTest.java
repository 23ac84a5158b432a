package com.brideto.brideto.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brideto.brideto.AudioMessageDesign.QBPlaybackControlView;
import com.brideto.brideto.ContentProviders.MyContentProviders;
import com.brideto.brideto.DisplayImagePreview.ImageDisplayActivity;
import com.brideto.brideto.Host;
import com.brideto.brideto.Peer;
import com.brideto.brideto.R;
import com.brideto.brideto.Services.FileUploadService;
import com.brideto.brideto.Services.ImageUploadService;
import com.brideto.brideto.ViedeoPlayer.VideoPlayerActivity;
import com.google.android.exoplayer2.Player;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.constants.MessageStatus;
import app.gallery.util.AppUtils;
import app.model.ChatInfo;
import app.storage2.StorageDirs;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Media rows of the chat with 15550000002 (stored as the download leaves them) played, viewed,
 * opened and forwarded; the app as 15550000001.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaTest {

    private static final String PEER = "15550000002@xmpp.example";
    private static final String APP = "15550000001@xmpp.example";
    private static Peer peer;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Host.startProcess();
        Host.login("15550000001");
        if (peer == null) {
            peer = Peer.login("15550000002");
        }
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Rows are cleared after login, so every test starts with only the rows it inserts.
        resolver.delete(MyContentProviders.conversationUri, null, null);
        // Gives the peer the contact name Bob, which the viewer title, the profile and the forward
        // picker must show.
        Host.addAppUser("15550000002", "Bob");
    }

    @AfterClass
    public static void closePeer() {
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void voiceNotePlaysToItsEndAndTheNextOneTakesThePlayerOver() throws Exception {
        String first = wav("first.wav", 1);
        String second = wav("second.wav", 1);
        insertMedia("audio", PEER, first);
        insertMedia("audio", PEER, second);
        RecyclerView list = open().findViewById(R.id.chat_recycler_view);
        assertTrue(Host.await(() -> list.getChildCount() == 2, 5_000));
        QBPlaybackControlView one = list.getChildAt(0).findViewById(R.id.msg_audio_attach);
        QBPlaybackControlView two = list.getChildAt(1).findViewById(R.id.msg_audio_attach);

        one.findViewById(com.google.android.exoplayer2.ui.R.id.exo_play).performClick();
        Player player = one.getPlayer();
        assertEquals(Uri.parse(first), player.getCurrentMediaItem().localConfiguration.uri);
        // Advances at most 200 × 50 ms = 10 s of looper time. The 10 ms sleep gives the player's
        // own thread real time to progress.
        for (int i = 0; i < 200 && player.getPlaybackState() != Player.STATE_ENDED; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
        // At least 900 ms of the one-second note must have played.
        assertTrue(player.getCurrentPosition() >= 900);

        two.findViewById(com.google.android.exoplayer2.ui.R.id.exo_play).performClick();
        // Tapping the second note moves the same player to it and detaches it from the first.
        assertNull(one.getPlayer());
        assertSame(player, two.getPlayer());
        assertEquals(Uri.parse(second), player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void imageShowsFullScreenTitledWithItsSenderAndForwardsToAContact() throws Exception {
        String received = jpeg("heypickup/media/heypickup images", "received.jpg");
        insertMedia("image", PEER, received);
        insertMedia("image", APP, jpeg("heypickup/media/heypickup images/sent", "own.jpg"));
        ChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        // Rows show in insert order: child 0 is the received image, child 1 the own one.
        assertTrue(Host.await(() -> list.getChildCount() == 2, 5_000));

        list.getChildAt(1).findViewById(R.id.chat_img_preview).performClick();
        ImageDisplayActivity own = Robolectric.buildActivity(ImageDisplayActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // The own image is titled with R.string.you; a received one with the sender's contact
        // name.
        assertEquals(chat.getString(R.string.you), own.getActionBar().getTitle());
        list.getChildAt(0).findViewById(R.id.chat_img_preview).performClick();
        ImageDisplayActivity display = Robolectric.buildActivity(ImageDisplayActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("Bob", display.getActionBar().getTitle());

        assertTrue(shadowOf(display).clickMenuItem(R.id.menu_imgact_forward));
        FileForwardActivity picker = Robolectric.buildActivity(FileForwardActivity.class,
                shadowOf(display).getNextStartedActivityForResult().intent).setup().get();
        pick(picker, "Bob");
        // Forwarding only starts the upload service; runStartedServices below makes it actually
        // send.
        Intent upload = Host.startedService(ImageUploadService.class);
        assertEquals(PEER, upload.getStringExtra("remoteuser"));
        assertEquals(received, ((ChatInfo) upload.getSerializableExtra("imageentry")).message);
        Host.runStartedServices();
        assertTrue(peer.receives(m -> m.getBody() != null && m.getBody().startsWith("img,"), 20_000));
    }

    @Test
    public void videoOpensThePlayerOnItAndADocumentCardOpensAViewer() throws Exception {
        String video = copy("clip_10s.mp4", "heypickup/media/video");
        String document = pdf("heypickup/media/heypickup Documents", "notes.pdf");
        insertMedia("video", PEER, video);
        insertMedia("file", PEER, document);
        ChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        assertTrue(Host.await(() -> list.getChildCount() == 2, 5_000));

        list.getChildAt(0).findViewById(R.id.imgplayvideo).performClick();
        assertPlayerOn(shadowOf(chat).getNextStartedActivity(), video);
        list.getChildAt(1).findViewById(R.id.card).performClick();
        assertViewerOf(shadowOf(chat).getNextStartedActivity(), document);
    }

    @Test
    public void documentForwardButtonSendsItIntoTheChosenContactsChat() throws Exception {
        insertMedia("file", PEER, pdf("heypickup/media/heypickup Documents", "plan.pdf"));
        ChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        assertTrue(Host.await(() -> list.getChildCount() == 1, 5_000));

        list.getChildAt(0).findViewById(R.id.fab_forward).performClick();
        FileForwardActivity picker = Robolectric.buildActivity(FileForwardActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        pick(picker, "Bob");
        Intent upload = Host.startedService(FileUploadService.class);
        assertEquals(PEER, upload.getStringExtra("receiver_name"));
        // The upload's id extra must name a row in the chosen contact's chat. A missing extra
        // reads 0.
        try (Cursor row = resolver.query(MyContentProviders.conversationUri, null, "id=?",
                new String[]{String.valueOf(upload.getLongExtra("id", 0))}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(PEER, row.getString(row.getColumnIndex("remote_user_id")));
        }
        Host.runStartedServices();
        assertTrue(peer.receives(m -> m.getBody() != null && m.getBody().startsWith("doc,") && m.getBody().endsWith(".pdf"), 20_000));
    }

    @Test
    public void profileEntryShowsTheChatsMediaAndItsTabOpensDocumentsAndVideos() throws Exception {
        insertMedia("image", PEER, jpeg("heypickup/media/heypickup images", "beach.jpg"));
        String video = copy("clip_10s.mp4", "heypickup/media/video");
        insertMedia("video", PEER, video);
        String document = pdf("heypickup/media/heypickup Documents", "menu.pdf");
        insertMedia("file", PEER, document);
        ChatActivity chat = open();

        assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_chat_profile));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("Bob", ((android.widget.TextView) profile.findViewById(R.id.user_name)).getText().toString());
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.rv_user_chat_images)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.rv_user_chat_videos)).getAdapter().getItemCount());

        profile.findViewById(R.id.media_expand).performClick();
        MediaTabActivity media = Robolectric.buildActivity(MediaTabActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ViewPager pages = media.findViewById(R.id.media_container);
        // Page 2 holds the documents list and page 1 the videos. Idling lets each fragment build
        // its views before they are looked up.
        pages.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView documents = media.findViewById(R.id.fragment_rv_media_docs);
        assertEquals(1, documents.getAdapter().getItemCount());
        Host.tapRow(documents, documents.getChildAt(0));
        assertViewerOf(shadowOf(media).getNextStartedActivity(), document);
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView videos = media.findViewById(R.id.fragment_rv_media_videos);
        Host.tapRow(videos, videos.getChildAt(0));
        assertPlayerOn(shadowOf(media).getNextStartedActivity(), video);
    }

    private ChatActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("com.heypickcup.Activities.chatActivity.remoteuser", PEER);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Runs 100 ms of main-looper work queued during setup before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return chat;
    }

    /** A row as a finished download (received) or upload (own) leaves it. */
    private void insertMedia(String mimetype, String sender, String path) {
        ContentValues row = new ContentValues();
        row.put("sender_id", sender);
        // A received row has the app as receiver and an own row has the peer. remote_user_id is
        // always the peer, so every row lands in one chat.
        row.put("receiver_id", PEER.equals(sender) ? APP : PEER);
        row.put("remote_user_id", PEER);
        row.put("mimetype", mimetype);
        row.put("media_url", path);
        row.put("glpath", path);
        row.put("media_name", new File(path).getName());
        // Received rows end as 'downloaded', own rows as 'upload_success'.
        row.put("thumb_image", PEER.equals(sender) ? "downloaded" : "upload_success");
        row.put("delivery_status", MessageStatus.readStatus);
        // nanoTime keeps each inserted row's delivery_s_id distinct.
        row.put("delivery_s_id", "m" + System.nanoTime());
        row.put("time_stamp", AppUtils.getCurrentTime());
        row.put("date_stamp", AppUtils.getCurrentDate());
        resolver.insert(MyContentProviders.conversationUri, row);
    }

    /** Picks the contact in the forward screen and taps its send button. */
    private static void pick(FileForwardActivity picker, String name) throws Exception {
        RecyclerView contacts = picker.findViewById(R.id.rv_frwd_cntct);
        assertTrue(Host.await(() -> Host.findText(contacts, name) != null, 5_000));
        Host.tapRow(contacts, Host.findText(contacts, name));
        picker.findViewById(R.id.fab_frwad_contact).performClick();
    }

    private static void assertPlayerOn(Intent player, String video) {
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Uri.parse(video), player.getParcelableExtra("video_uri"));
        // Unchecked cast: the playlist extra is read back as a serialized ArrayList of ChatInfo.
        ArrayList<ChatInfo> playlist = (ArrayList<ChatInfo>) player.getSerializableExtra("playlist");
        assertEquals(1, playlist.size());
        assertEquals(video, playlist.get(0).message);
    }

    /** An ACTION_VIEW of the file through the app's file provider, readable by the viewer. */
    private void assertViewerOf(Intent view, String document) throws Exception {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.brideto.brideto.fileprovider", view.getData().getAuthority());
        assertEquals("application/pdf", view.getType());
        // Without the read grant the viewer could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = resolver.openInputStream(view.getData())) {
            // The content served through the provider must match the file byte for byte. Both
            // sides decode with the default charset.
            assertEquals(new String(Files.readAllBytes(Paths.get(document))), new String(in.readAllBytes()));
        }
    }

    /** Seconds of silence as a 16-bit mono 8 kHz WAV in the received audio folder. */
    private static String wav(String name, int seconds) throws Exception {
        // 8000 samples × 2 bytes = 16000 data bytes per second.
        int length = seconds * 16000;
        ByteBuffer wav = ByteBuffer.allocate(44 + length).order(ByteOrder.LITTLE_ENDIAN);
        // Standard 44-byte PCM WAV header. The RIFF size is 36 + length, which is the file size
        // minus 8. The fmt chunk is 16 bytes: PCM format 1, 1 channel, 8000 Hz, 16000 bytes per
        // second, block align 2, 16 bits per sample. For one second the file is 44 + 16000 =
        // 16,044 bytes.
        wav.put("RIFF".getBytes()).putInt(36 + length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(length);
        return write("heypickup/media/heypickup Audio", name, wav.array());
    }

    private static String jpeg(String folder, String name) throws Exception {
        return Host.writeJpeg(new File(StorageDirs.externalDirectory(folder), name), 64, 48, Color.BLUE).getAbsolutePath();
    }

    private static String pdf(String folder, String name) throws Exception {
        // The name inside the file makes each test PDF's content distinct.
        return write(folder, name, ("%PDF-1.4\n% " + name + "\n%%EOF\n").getBytes());
    }

    /** A file of src/test/resources/media. */
    private static String copy(String resource, String folder) throws Exception {
        // The resource path is resolved against the working directory the tests run in.
        return write(folder, resource, Files.readAllBytes(Paths.get("src/test/resources/media", resource)));
    }

    private static String write(String folder, String name, byte[] bytes) throws Exception {
        File file = new File(StorageDirs.externalDirectory(folder), name);
        Files.write(file.toPath(), bytes);
        return file.getAbsolutePath();
    }
}
