/*
 * Drives app screens under Robolectric to upload an avatar, a private video with its cover, a
 * voice message and a picture message. Each test then checks that the bytes served under the
 * uploaded name match what the device held. The helpers build the device side: png draws a solid
 * image, pick answers a picker screen's chooser with content URIs backed by given bytes, and
 * decodable gives the shadow retriever a duration, a rotation and ten frames for a path. setCover
 * drives the cover screen and waits for those ten frames, so decodable must have run for the same
 * video path first. chat and newestBubble open both sides of a conversation and read its newest
 * sent row.
 */
package com.pelvonor.chat.task;

import static com.pelvonor.chat.modules.dynamic.DynamicTest.api;
import static com.pelvonor.chat.modules.dynamic.DynamicTest.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.AppTestSupport;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.me.BeautyCaptureVideoActivity;
import com.pelvonor.chat.modules.me.EditInformationActivity;
import com.pelvonor.chat.modules.me.VideoListActivity;
import com.pelvonor.chat.modules.me.VideoSetCoverActivity;
import com.pizidea.imagepicker.ui.activity.ImagesGridActivity;
import com.quezhao.huakui.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Uploads through the storage stand-in: the app signs each file through file/sign, puts it with
 * the OSS SDK, and then shows what it uploaded from the file domain.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Runs once before any test of the class; served() later builds its URLs from the same
     * AppTestSupport.server() call's domain.
     */
    @BeforeClass
    public static void servers() {
        AppTestSupport.server();
    }

    /** A small PNG, as a photo on the device would be. */
    public static byte[] png(int rgb) throws Exception {
        // Every one of the 40×30 pixels gets rgb, so calls with different colours give PNGs with
        // different bytes, which lets the byte comparisons tell one upload from another.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** What the file domain serves under name. */
    public static byte[] served(String name) throws Exception {
        // The URL is the domain and name joined as they stand, with no separator added, so name is
        // used exactly as the app or server reported it; all bytes are read into memory and the
        // stream is closed by try-with-resources.
        try (InputStream in = new URL(AppTestSupport.server().domain() + name).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Answers the system picker that the picker screen opened with the files, of type "image" or "video". */
    public static void pick(Activity picker, String type, byte[]... files) {
        // Registers the provider under the media documents authority, so the app's type lookups on
        // the URIs built below answer by their type prefix.
        ShadowContentResolver.registerProviderInternal("com.android.providers.media.documents", new MediaProvider());
        // The chooser intent the picker screen started; receiveResult needs this same intent to
        // route the answer back to it.
        Intent chooser = AppTestSupport.waitForStarted(picker);
        Intent result = new Intent();
        for (int i = 0; i < files.length; i++) {
            // Each file gets its own document id counting from 100; for two images that is
            // document/image%3A100 and document/image%3A101, with %3A the encoded colon.
            Uri uri = Uri.parse("content://com.android.providers.media.documents/document/" + type + "%3A" + (100 + i));
            // Opening each URI through the app's content resolver reads back the bytes given for
            // that file.
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStream(uri, new ByteArrayInputStream(files[i]));
            // The first file goes in the intent's data, the way a single pick comes back.
            if (i == 0) {
                result.setData(uri);
            } else {
                // On the second file a ClipData is made holding the first URI, so with two or more
                // files the clip lists every file in order while data still holds the first.
                if (result.getClipData() == null) {
                    result.setClipData(ClipData.newRawUri(null, result.getData()));
                }
                result.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        // RESULT_OK goes to the picker screen as if the system picker had closed with these files.
        Shadows.shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, result);
    }

    /** What the device's decoder reads from the video at path: twelve seconds, upright, a frame a second. */
    public static void decodable(String path) {
        // Duration is a string of milliseconds, 12000 for twelve seconds; rotation 0 means the
        // video is not turned.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // Ten frames at 1 s to 10 s, with times given in microseconds (s × 1000000), each a 32×24
        // bitmap; setCover waits for exactly these ten.
        for (int s = 1; s <= 10; s++) {
            ShadowMediaMetadataRetriever.addFrame(path, s * 1000000L, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        }
    }

    /** The cover step that toCover opens: takes the first frame and saves; returns the closed screen. */
    public static VideoSetCoverActivity setCover(Intent toCover) {
        // setup() takes the screen through create, start and resume; the window focus change is
        // then given as a shown window would get it.
        ActivityController<VideoSetCoverActivity> controller = Robolectric.buildActivity(VideoSetCoverActivity.class, toCover).setup();
        controller.windowFocusChanged(true);
        VideoSetCoverActivity cover = controller.get();
        RecyclerView frames = cover.findViewById(R.id.recyclerView);
        // Waits until the frame list holds the ten frames that decodable registered for this
        // video, before pressing save.
        AppTestSupport.waitUntil(() -> frames.getAdapter().getItemCount() == 10);
        cover.findViewById(R.id.info_save).performClick();
        // The finished screen is returned so the caller can hand its result intent to the screen
        // that started it.
        AppTestSupport.waitUntil(cover::isFinishing);
        return cover;
    }

    /** The device's media documents, which tell the picked file's type. */
    static class MediaProvider extends AppTestSupport.DeviceProvider {
        @Override
        public String getType(Uri uri) {
            // getLastPathSegment gives the decoded id, e.g. video:100 from pick, which maps to
            // video/mp4; any id not starting with video is taken as image/png.
            return uri.getLastPathSegment().startsWith("video") ? "video/mp4" : "image/png";
        }
    }

    @Test
    public void avatarFromTheAlbum() throws Exception {
        // Signs in as seeded user 10005, the same user whose avatar avatar() reads back.
        AppTestSupport.signIn(10005, "seed-token-10005", 1);
        MyApplication.flag = 0; // the app was started through the splash screen
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class).setup().get();
        edit.findViewById(R.id.edit_information_avatar).performClick();
        // Chooses the album entry in the dialog that the avatar tap opened.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择").performClick();
        // The picker screen is built from the intent the edit screen started and is answered with
        // a single blue PNG.
        pick(Robolectric.buildActivity(ImagesGridActivity.class, AppTestSupport.waitForStarted(edit)).setup().get(),
                "image", png(0x3366cc));

        // Polls the server until the avatar is non-empty and does not start with img/; avatar() is
        // called on each poll, so each check is a fresh request.
        AppTestSupport.waitUntil(() -> !avatar().isEmpty() && !avatar().startsWith("img/"));
        String name = avatar();
        // The served bytes must equal the local copy kept by the same name in the app's image
        // cache directory.
        assertArrayEquals(Files.readAllBytes(new File(AppHelper.getLBImgCachePathDir(), name).toPath()), served(name));
        SimpleDraweeView avatar = edit.findViewById(R.id.edit_information_avatar);
        // Waits until the avatar view's controller, read as text, names the uploaded file.
        AppTestSupport.waitUntil(() -> String.valueOf(avatar.getController()).contains(name));
    }

    @Test
    public void privateVideoWithItsCover() throws Exception {
        // User 10004 signs in; camera, audio and wake-lock permissions are granted up front for
        // the capture screen.
        AppTestSupport.signIn(10004, "seed-token-10004", 1);
        MyApplication.flag = 0;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK);
        // The video list opens for the signed-in user's own uid; its top bar's right button starts
        // the capture screen.
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, new Intent().putExtra("uid", 10004)).setup().get();
        videos.findViewById(R.id.topBarRightBtn).performClick();
        Intent toCapture = AppTestSupport.waitForStarted(videos);
        BeautyCaptureVideoActivity capture = Robolectric.buildActivity(BeautyCaptureVideoActivity.class, toCapture).setup().get();
        byte[] video = "a video of a walk in the park".getBytes();
        File saved = pickSavedVideo(capture, "walk.mp4", video);
        // The capture screen's result goes back to the list under the intent that started it,
        // after which the list starts the cover step.
        Shadows.shadowOf(videos).receiveResult(toCapture, Activity.RESULT_OK, Shadows.shadowOf(capture).getResultIntent());

        Intent toCover = AppTestSupport.waitForStarted(videos);
        // setCover saves the first frame, and its result goes back to the list under the cover
        // intent.
        Shadows.shadowOf(videos).receiveResult(toCover, Activity.RESULT_OK, Shadows.shadowOf(setCover(toCover)).getResultIntent());
        RecyclerView list = videos.findViewById(R.id.photo_list);
        // the upload tile, the video, the footer
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // The server name comes from UploadFileTask2.getFileName with the user prefix and the
        // saved file's local path, and its bytes must be the video's.
        assertArrayEquals(video, served(UploadFileTask2.getFileName("user", saved.getPath())));
        // The first entry of video_list from the API gives the cover's file name, whose served
        // bytes must match the copy in the image cache.
        JSONObject listed = api(10004, "user/info", "infos=video_list&uid=10004").getJSONArray("video_list").getJSONObject(0);
        assertArrayEquals(Files.readAllBytes(new File(AppHelper.getLBImgCachePathDir(), listed.getString("cover_filename")).toPath()),
                served(listed.getString("cover_filename")));
    }

    /** On the capture screen's 本地 tab, picks a saved video (written under DCIM as name); the screen closes with it. */
    public static File pickSavedVideo(BeautyCaptureVideoActivity capture, String name, byte[] video) throws IOException {
        // The local tab starts the grid screen, which in turn starts the system picker answered
        // below.
        capture.findViewById(R.id.tv_type_local).performClick();
        ImagesGridActivity grid = Robolectric.buildActivity(ImagesGridActivity.class, AppTestSupport.waitForStarted(capture)).setup().get();
        // The video is written into the public DCIM directory, made if missing, before the grid's
        // result is sent, so the file exists when the capture screen reads it.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), video);
        // Makes this path decodable so a later cover step on it finds its ten frames.
        decodable(saved.getPath());
        // The system picker the grid started is answered with a file URI of the saved video.
        Shadows.shadowOf(grid).receiveResult(AppTestSupport.waitForStarted(grid), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        // Returns only once the capture screen is finishing.
        AppTestSupport.waitUntil(capture::isFinishing);
        return saved;
    }

    /** Opens the chat of uid with peer. */
    static ChatActivity chat(long uid, long peer) {
        // Signs in with the seeded token seed-token-uid; the chat gets peer as a decimal string in
        // its identify extra.
        AppTestSupport.signIn(uid, "seed-token-" + uid, 1);
        MyApplication.flag = 0;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("identify", String.valueOf(peer));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The bubble of the newest message in a chat, once it is there and sent. */
    static ViewGroup newestBubble(ChatActivity chat, Class<? extends View> content) {
        ListView list = chat.findViewById(R.id.chat_list);
        // A one-element array lets the lambda hand out the bubble it found on the last poll.
        ViewGroup[] bubble = new ViewGroup[1];
        AppTestSupport.waitUntil(() -> {
            if (list.getChildCount() == 0) {
                return false;
            }
            // The last child of the list is the lowest row on screen, taken as the newest message.
            View row = list.getChildAt(list.getChildCount() - 1);
            // Takes rightMessage when it is shown and leftMessage otherwise, so the same helper
            // reads the sender's and the receiver's row.
            bubble[0] = row.findViewById(R.id.rightMessage).isShown() ? row.findViewById(R.id.rightMessage) : row.findViewById(R.id.leftMessage);
            // The wait ends only once the bubble's first child is of the given type and the row's
            // sending view is hidden.
            return bubble[0].getChildCount() > 0 && content.isInstance(bubble[0].getChildAt(0))
                    && !row.findViewById(R.id.sending).isShown();
        });
        return bubble[0];
    }

    @Test
    public void voiceMessage() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = chat(10007, 10008);
        chat.findViewById(R.id.chat_voice).performClick();
        View talk = chat.findViewById(R.id.chat_voice_talk);
        // Pressing the talk view starts a recording; the reflection below reads the chat's private
        // recorder field.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Robolectric's recorder writes nothing: the recording is put where it writes
        Field recorder = ChatActivity.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        // The shadow reports the output path the app gave the recorder, where the test then writes
        // the voice bytes.
        String recorded = Shadows.shadowOf((MediaRecorder) recorder.get(chat)).getOutputPath();
        byte[] voice = "two seconds of a voice".getBytes();
        Files.write(new File(recorded).toPath(), voice);
        Thread.sleep(2000); // the app times the recording by the wall clock
        // Lifting the finger two seconds after the press ends the recording and sends it.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 10, 0));

        // The server name is the sender's chat audio folder plus the recorded file's own name.
        String name = "temp/chat/audio/10007/" + new File(recorded).getName();
        // The sender's bubble text must begin with the play mark followed by 2, the seconds
        // recorded.
        assertTrue(((TextView) ((ViewGroup) newestBubble(chat, LinearLayout.class).getChildAt(0)).getChildAt(0)).getText().toString().startsWith("\u25B6 2"));
        assertArrayEquals(voice, served(name));
        // Opening the chat as 10008 with 10007 shows the same message, with the same duration, on
        // the receiver's side.
        ViewGroup received = newestBubble(chat(10008, 10007), LinearLayout.class);
        assertTrue(((TextView) ((ViewGroup) received.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("\u25B6 2"));
    }

    @Test
    public void pictureMessage() throws Exception {
        ChatActivity chat = chat(10004, 10006);
        chat.findViewById(R.id.chat_picture).performClick();
        byte[] picture = png(0xcccc33);
        // The chat's picture button starts the picker screen, which is answered with one yellow
        // PNG.
        pick(Robolectric.buildActivity(ImagesGridActivity.class, AppTestSupport.waitForStarted(chat)).setup().get(), "image", picture);

        // Tapping the sent picture starts a viewer whose filename extra is the uploaded name.
        newestBubble(chat, ImageView.class).performClick();
        String name = AppTestSupport.waitForStarted(chat).getStringExtra("filename");
        // Pictures go under the chat picture folder of the sender, 10004.
        assertTrue(name.startsWith("temp/chat/picture/10004/"));
        assertArrayEquals(picture, served(name));
        ChatActivity peer = chat(10006, 10004);
        newestBubble(peer, ImageView.class).performClick();
        // The receiver's tap must open the same file name the sender's did.
        assertEquals(name, AppTestSupport.waitForStarted(peer).getStringExtra("filename"));
    }

    /** The avatar of 10005 as the server holds it. */
    private static String avatar() {
        // Wraps checked exceptions in an unchecked one so the method can be called inside the
        // waitUntil lambda.
        try {
            return String.valueOf(api(10005, "user/info", "infos=avatar").getString("avatar"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
