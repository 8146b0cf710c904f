/*
 * Drives the file bridge calls of a WebActivity's HybridPlugin under Robolectric, against a
 * backend that BackendProcess starts for each test, and checks the files written to disk, the
 * toasts shown and the JSON the page receives. setUp logs a user in, grants storage and camera
 * permissions, registers the Docs provider under the authority "docs" and opens a page host. The
 * backend serves the files placed in target/backend-files. Picked documents come from the static
 * DOCS map plus an input-stream supplier per Uri, and pick() answers whatever picker the host last
 * started for a result. pageCall polls the WebView's last evaluated JavaScript, so each page
 * callback must be awaited before a later bridge call replaces it.
 */
package com.elnora.yxc.web;

import static org.junit.Assert.*;
import static com.elnora.yxc.web.PageHosts.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnora.yxc.R;
import com.elnora.yxc.util.DownloadHelper;
import com.elnora.yxc.web.interaction.HybridPlugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import server.BackendProcess;

/** Files, images and uploads of the bridge, from a page host, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesBridgeTest {
    /**
     * Base URL shared by the page host address, the URLs that served() returns and the uploadUrl
     * inside UPLOAD.
     */
    private static final String API = "https://suite-app.store.example";
    /**
     * Upload options passed unchanged to uploadImage, uploadVideo and uploadFile: an absolute
     * upload URL under API, a relative signature URL, a maximum of 9 and multiple selection on.
     */
    private static final String UPLOAD = "{\"uploadUrl\":\"" + API + "/api/resource/upload\",\"signatureUrl\":\"/resource/signature\",\"max\":9,\"multiple\":true}";
    /**
     * Static because Robolectric creates the Docs provider itself, with no reference to the test
     * instance. Keyed by the last path segment of the Uri and never cleared, so a name used again
     * overwrites the earlier bytes.
     */
    private static final Map<String, byte[]> DOCS = new HashMap<>();
    private WebActivity host;
    private HybridPlugin plugin;

    /** The documents provider the pickers answer with (content://docs/<name>). */
    public static class Docs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), DOCS.get(uri.getLastPathSegment()).length});
            return cursor;
        }
        /**
         * The MIME type is guessed from the file extension, so "a.png" gives "image/png", which is
         * the mimeType that selectFilesGivesThePageTheFilesWithinLimits expects.
         */
        @Override public String getType(Uri uri) { return URLConnection.guessContentTypeFromName(uri.getLastPathSegment()); }
        /**
         * The pickers only read, so insert returns null and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // The backend must be running before login, because login posts the credentials to it.
        BackendProcess.start();
        PageHosts.login("zhangsan");
        // Granting up front lets the app's runtime permission checks pass. clickAndAllow still
        // answers the requests that screens make explicitly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.buildContentProvider(Docs.class).create("docs");
        host = PageHosts.host(API + "/manage/pages/files/index");
        plugin = PageHosts.plugin(host);
    }

    /**
     * Idles the main looper first, so a toast posted from a callback is shown before the latest
     * toast text is read.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The argument of the page function once the host has called it. */
    private String pageCall(String function) throws Exception {
        // Only the last evaluated script is visible, so the wait succeeds once a call to this
        // function is the most recent script the WebView ran.
        idleUntil(() -> String.valueOf(shadowOf(host.mAgentWeb.getWebView()).getLastEvaluatedJavascript()).startsWith(function + "("));
        String js = shadowOf(host.mAgentWeb.getWebView()).getLastEvaluatedJavascript();
        // Strips "name(" and the trailing ")" and wraps the rest in [ ] so JSONArray parses and
        // unescapes the quoted argument. For example, uploadImageSuccess("{\"imageInfo\":[]}")
        // becomes {"imageInfo":[]}. Only the first argument is returned.
        return new JSONArray("[" + js.substring(function.length() + 1, js.length() - 1) + "]").getString(0);
    }

    /**
     * Builds a 4x4 PNG filled with one colour. Different colours give different bytes, which lets
     * the test tell the saved files apart.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A file the backend serves at /files/ (from its files dir). */
    private static String served(String name, byte[] content) throws Exception {
        // Creates the directory if needed and overwrites any earlier file with the same name. The
        // returned URL is where the backend serves that file.
        Files.write(Files.createDirectories(new File("target/backend-files").toPath()).resolve(name), content);
        return API + "/files/" + name;
    }

    /**
     * Concatenates without escaping, so the url and name must contain no quotes or backslashes.
     * Empty values pass through unchanged, which the validation checks rely on.
     */
    private static String json(String url, String name) {
        return "{\"url\":\"" + url + "\",\"name\":\"" + name + "\"}";
    }

    /**
     * Stores the bytes in DOCS, which the query uses for the size, and registers a supplier, which
     * reads use. Each open gets a fresh ByteArrayInputStream, so the same document can be read
     * more than once.
     */
    private Uri doc(String name, byte[] content) {
        DOCS.put(name, content);
        Uri uri = Uri.parse("content://docs/" + name);
        // The provider's openFile content (file descriptors do not work on this JVM).
        shadowOf(host.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(content));
        return uri;
    }

    /**
     * Idles so that a posted startActivity has run, then takes the host's next started intent and
     * checks its target class. It builds that activity from the same intent so the intent's extras
     * reach it. It fails with a NullPointerException if nothing was started.
     */
    private <T extends Activity> T opened(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A click on the view (then clicks are taken again), and the user allows what was asked. */
    private static void clickAndAllow(Activity activity, int id) {
        // An id of 0 skips the click, for screens that ask for permission on their own once they
        // are set up.
        if (id != 0) activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The all-zero result array means PERMISSION_GRANTED for every permission requested. The
        // call fails if no request was made.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    /** The system picker or chooser the host started answers with these Uris. */
    private void pick(Uri... uris) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent data = new Intent();
        // A single Uri goes in setData and several go in ClipData. The items keep the order of the
        // arguments, which is the order the page receives the files in.
        if (uris.length == 1) {
            data.setData(uris[0]);
        } else {
            data.setClipData(ClipData.newRawUri(null, uris[0]));
            for (int i = 1; i < uris.length; i++) data.getClipData().addItem(new ClipData.Item(uris[i]));
        }
        // Delivers RESULT_OK to the host's most recent start-for-result. Reusing that request's
        // own intent routes the answer to the picker that asked.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    @Test
    public void saveImageViewerSavesIntoTheGallery() throws Exception {
        byte[] image = png(0xff0000ff);
        assertTrue(plugin.saveImage(json(served("blue.png", image), "blue.png")));
        // Saves the image that the backend served, from the viewer's text save button.
        clickAndAllow(opened(ImageDisplayActivity.class), R.id.tv_save);
        // The download and save finish off the main thread, so the test polls for the success
        // toast.
        idleUntil(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // The gallery copy is byte-identical to the served PNG, so the served bytes are written as
        // they are.
        assertArrayEquals(image, Files.readAllBytes(new File(DownloadHelper.getGalleryPath(), "blue.png").toPath()));

        // An inline data URL. The viewer decodes it into a bitmap, and the test awaits that bitmap
        // before it presses save.
        String data = "data:image/png;base64," + Base64.encodeToString(png(0xffff0000), Base64.NO_WRAP);
        assertTrue(plugin.saveImage(json(data, "red.png")));
        ImageDisplayActivity inline = opened(ImageDisplayActivity.class);
        idleUntil(() -> inline.bitmap != null);
        clickAndAllow(inline, R.id.iv_save);
        byte[] red = Files.readAllBytes(new File(DownloadHelper.getGalleryPath(), "red.png").toPath());
        // Compares a decoded pixel instead of the bytes, because the inline path writes a bitmap.
        // Any pixel of the uniform image would do.
        assertEquals(0xffff0000, BitmapFactory.decodeByteArray(red, 0, red.length).getPixel(1, 1));
        // A base64 payload that is not a valid image must end in the failure toast.
        assertTrue(plugin.saveImage(json("data:image/png;base64,AAAA", "broken.png")));
        clickAndAllow(opened(ImageDisplayActivity.class), R.id.iv_save);
        assertEquals("图片保存失败", toast());

        // A name that climbs out of the gallery directory fails, and no file appears at the
        // resolved outside path.
        assertTrue(plugin.saveImage(json(data, "../x.png")));
        clickAndAllow(opened(ImageDisplayActivity.class), R.id.iv_save);
        assertEquals("图片保存失败", toast());
        assertFalse(new File(DownloadHelper.getGalleryPath(), "../x.png").exists());
        // An empty name or URL is rejected at once: the call returns false and toasts the message
        // for the missing parameter.
        assertFalse(plugin.saveImage(json(data, "")));
        assertEquals("参数fileName不能为空", toast());
        assertFalse(plugin.downloadFile(json("", "a.pdf")));
        assertEquals("参数downloadUrl不能为空", toast());
    }

    @Test
    public void downloadFileShowsDocumentsAndKeepsOtherFiles() throws Exception {
        // Bytes with a PDF header and a .pdf name send the download to the document reader.
        byte[] pdf = "%PDF-1.4 report".getBytes("UTF-8");
        assertTrue(plugin.downloadFile(json(served("report.pdf", pdf), "report.pdf")));
        FileDisplayActivity reader = opened(FileDisplayActivity.class);
        clickAndAllow(reader, 0);
        // Waits until the reader's first child view shows a text that starts with the file name
        // followed by a newline.
        idleUntil(() -> reader.relativeLayout.getChildCount() > 0 && ((TextView) ((ViewGroup) reader.relativeLayout.getChildAt(0))
                .getChildAt(0)).getText().toString().startsWith("report.pdf\n"));
        assertArrayEquals(pdf, Files.readAllBytes(new File(DownloadHelper.getDownloadDir(), "report.pdf").toPath()));

        byte[] bin = {1, 2, 3, 4, 5};
        // A file with an extension the reader does not handle opens no screen. A toast reports
        // success and the download directory instead.
        assertTrue(plugin.downloadFile(json(served("data.bin", bin), "data.bin")));
        assertEquals("文件下载成功,路径:" + DownloadHelper.getDownloadDir(), toast());
        assertArrayEquals(bin, Files.readAllBytes(new File(DownloadHelper.getDownloadDir(), "data.bin").toPath()));

        // Reuses the served report under a name that climbs out of the download directory. The
        // reader opens and toasts the failure.
        assertTrue(plugin.downloadFile(json(API + "/files/report.pdf", "../x.pdf")));
        clickAndAllow(opened(FileDisplayActivity.class), 0);
        assertEquals("文件打开失败", toast());
        // Gives any background write time to run, so the check that no file exists is not made too
        // early.
        Thread.sleep(300);
        assertFalse(new File(DownloadHelper.getDownloadDir(), "../x.pdf").exists());
    }

    @Test
    public void selectFilesGivesThePageTheFilesWithinLimits() throws Exception {
        byte[] a = png(0xff00ff00);
        Uri first = doc("a.png", a), second = doc("b.txt", "hello".getBytes("UTF-8"));
        // The limits allow 2 files of up to 1,000,000 bytes each, and both documents fit.
        assertTrue(plugin.selectFiles("{\"maxFileCount\":2,\"maxFileSize\":1000000}"));
        pick(first, second);
        JSONArray files = new JSONObject(pageCall("notifySelectFilesSuccess")).getJSONArray("files");
        assertEquals(2, files.length());
        JSONObject picked = files.getJSONObject(0);
        assertEquals("a.png", picked.getString("fileName"));
        assertEquals(a.length, picked.getLong("fileSize"));
        assertEquals("image/png", picked.getString("mimeType"));
        // The filePath is the content Uri as a string, and encodeFileToBase64 accepts it back
        // unchanged.
        assertEquals(first.toString(), picked.getString("filePath"));
        // Returns a "code" field holding the unwrapped base64 of the exact document bytes.
        assertEquals(Base64.encodeToString(a, Base64.NO_WRAP), new JSONObject(plugin.encodeFileToBase64(picked.toString())).getString("code"));
        File own = new File(host.getFilesDir(), "own.txt");
        Files.write(own.toPath(), a);
        assertFalse(new JSONObject(plugin.encodeFileToBase64(picked.put("filePath", Uri.fromFile(own).toString()).toString())).has("code"));

        // With a count limit of 0, picking two files produces a toast that allows at most 1.
        plugin.selectFiles("{\"maxFileCount\":0,\"maxFileSize\":0}");
        pick(first, second);
        assertEquals("最多只能选择1个文件", toast());
        plugin.selectFiles("{\"maxFileCount\":2,\"maxFileSize\":10}");
        // The 5-byte text comes first and passes. The PNG is larger than 10 bytes, so the toast
        // names the 10-byte limit.
        pick(second, first);
        assertEquals("单个文件不能超过10字节", toast());
    }

    @Test
    public void uploadsReachTheServerAndTheirInfoThePage() throws Exception {
        // a 2400x1600 photo above Luban's 512 KB arrives compressed and halved
        Bitmap photo = Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888);
        // A fixed seed keeps the photo the same on every run. Random opaque pixels compress
        // poorly, which pushes the JPEG past 512 KB.
        int[] pixels = new int[2400 * 1600];
        java.util.Random random = new java.util.Random(2);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt();
        photo.setPixels(pixels, 0, 2400, 0, 0, 2400, 1600);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] one = png(0xff000000), two = jpeg.toByteArray();
        // Confirms that the photo is over the threshold the compression case depends on.
        assertTrue(two.length > 512 * 1024);
        assertTrue(plugin.uploadImage(UPLOAD));
        pick(doc("one.png", one), doc("two.jpg", two));
        JSONArray images = new JSONObject(pageCall("uploadImageSuccess")).getJSONArray("imageInfo");
        assertEquals(2, images.length());
        // The small PNG is uploaded unchanged, so the reported size equals its original length.
        assertEquals(one.length, images.getJSONObject(0).getLong("size"));
        String url = images.getJSONObject(1).getString("url");
        // The backend stores each upload under the URL path after "/files/", with '/' replaced by
        // '_'. For example, /files/a/b.jpg is stored as a_b.jpg.
        byte[] sent = Files.readAllBytes(new File("target/backend-files", url.substring(url.indexOf("/files/") + 7).replace('/', '_')).toPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the dimensions, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(sent, 0, sent.length, bounds);
        // The 2400x1600 photo arrives at 1200x800, half of each side.
        assertEquals(1200, bounds.outWidth);
        assertEquals(800, bounds.outHeight);
        assertTrue(sent.length < two.length);

        // 40000 random bytes with a fixed seed. The reported size equals the input, so the video
        // is sent unchanged.
        byte[] video = new byte[40000];
        new java.util.Random(1).nextBytes(video);
        assertTrue(plugin.uploadVideo(UPLOAD));
        pick(doc("clip.mp4", video));
        assertEquals(video.length, new JSONObject(pageCall("uploadVideoSuccess")).getJSONObject("videoInfo").getLong("size"));

        byte[] notes = "notes of the day".getBytes("UTF-8");
        assertTrue(plugin.uploadFile(UPLOAD));
        pick(doc("notes.txt", notes));
        // A general file is reported through uploadImageSuccess under the imageInfo key, in the
        // same way as images.
        JSONObject file = new JSONObject(pageCall("uploadImageSuccess")).getJSONArray("imageInfo").getJSONObject(0);
        assertEquals("notes.txt", file.getString("name"));
        assertEquals(notes.length, file.getLong("size"));
    }
}
