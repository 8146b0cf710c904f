/*
 * Drives a WebActivity page host's HybridPlugin under Robolectric and checks three flows by what
 * they leave behind. WeChat share requests are caught by a proxy IWXAPI, and scan results come
 * from synthetic QR frames fed to ScannerActivity or to a camera view embedded in the page. The
 * upgrade check is followed from the install-permission screen to the APK install intent. Each
 * test builds fresh hosts for PAGE, reads what reached the page through lastJs, and waits on
 * asynchronous work with idleUntil rather than a single looper idle.
 */
package com.elnora.yxc.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.elnora.yxc.web.PageHosts.idleUntil;
import static com.elnora.yxc.web.PageHosts.lastJs;
import static com.elnora.yxc.web.PageHosts.plugin;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.elnora.yxc.MyApplication;
import com.elnora.yxc.scan.ScannerActivity;
import com.elnora.yxc.util.DownloadHelper;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import server.BackendProcess;

/** WeChat sharing, scanning and upgrade from a page host; WeChat and the camera frames are the test's. */
@RunWith(RobolectricTestRunner.class)
public class WechatScanUpgradeTest {
    /**
     * Both URLs use the host name that BackendProcess binds its server to, so page, icon and
     * upgrade requests reach that test server.
     */
    private static final String PAGE = "https://suite-app.store.example/manage/pages/order/index";
    private static final String ICON = "https://suite-app.store.example/files/share-icon.png";
    /**
     * The shadowed application: permission grants and package-info changes made on it apply to
     * every host built later in the same test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        // BackendProcess.start keeps one server per JVM across Robolectric sandboxes, so calling
        // it for this class is cheap and the server is never closed here.
        BackendProcess.start();
    }

    private static WebActivity host() {
        // Every call builds a new host activity; a test that needs the same plugin's JavaScript
        // output must keep the returned instance.
        return PageHosts.host(PAGE);
    }

    @Test
    public void wechat() throws Exception {
        // Collects each sendReq argument in call order; the indexes 0, 1 and 2 below rely on the
        // shares being sent in the order they are issued.
        final List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The proxy answers true for every boolean method and null for everything else, so any
        // check the plugin makes through a boolean IWXAPI call passes.
        MyApplication.mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add((SendMessageToWX.Req) args[0]);
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        HybridPlugin plugin = plugin(host());
        // The first share has no icon and must carry no thumbData; the second names ICON and must
        // carry a thumbnail.
        assertTrue(plugin.shareWechat("{\"url\":\"" + PAGE + "\",\"title\":\"订单\",\"description\":\"今日\"}"));
        assertTrue(plugin.shareWechat("{\"url\":\"" + PAGE + "?a=1\",\"title\":\"订单2\",\"icon\":\"" + ICON + "\"}"));
        // Requests are sent asynchronously, so the test waits for both before asserting instead of
        // reading the list right after shareWechat.
        idleUntil(() -> sent.size() == 2);
        assertEquals("订单", sent.get(0).message.title);
        assertEquals(PAGE, ((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl);
        assertNull(sent.get(0).message.thumbData);
        assertEquals("订单2", sent.get(1).message.title);
        assertEquals(PAGE + "?a=1", ((WXWebpageObject) sent.get(1).message.mediaObject).webpageUrl);
        assertNotNull(sent.get(1).message.thumbData);

        // With shareMiniProgram set, shareContent shows a chooser dialog rather than sending at
        // once; the request only appears after an item is picked.
        assertTrue(plugin.shareContent("{\"image\":\"" + ICON + "\",\"shareMiniProgram\":true,\"userName\":\"gh_1\","
                + "\"path\":\"pages/index\",\"webpageUrl\":\"" + PAGE + "\"}"));
        // The dialog is posted to the main looper, which has to be idled before getLatestDialog
        // can return it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog window = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of this chooser is the mini-program share, which sends the third request with
        // the given userName and path.
        window.getListView().performItemClick(null, 1, 1);
        idleUntil(() -> sent.size() == 3);
        WXMiniProgramObject miniProgram = (WXMiniProgramObject) sent.get(2).message.mediaObject;
        assertEquals("gh_1", miniProgram.userName);
        assertEquals("pages/index", miniProgram.path);
        assertNotNull(sent.get(2).message.thumbData);
        // Image-only content: item 0 of the chooser saves the image to the gallery instead of
        // sending, which is why sent stays at 3.
        assertTrue(plugin.shareContent("{\"image\":\"" + ICON + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        File saved = new File(DownloadHelper.getGalleryPath(), "share-icon.png");
        // Waits for both the file and the toast, since the save finishes asynchronously.
        idleUntil(() -> saved.exists() && "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));

        // An empty userName is rejected before anything is sent: false is returned, the toast
        // names the field, and the request count is unchanged.
        assertFalse(plugin.launchMiniProgram("{\"userName\":\"\",\"path\":\"pages/index\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("userName"));
        assertEquals(3, sent.size());
    }

    /** Shows a QR code of text in the frame the view scans, as the camera would deliver it. */
    private static void frame(ZXingScannerView view, String text) throws Exception {
        // a VGA frame: the scanner view may have asked the camera for a smaller preview
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        Camera.Size size = parameters.getPreviewSize();
        // The framing rect is mapped into preview coordinates so the code lands inside the area
        // the decoder crops; the code's top-left pixel sits at (rect.left, rect.top).
        Rect rect = view.getFramingRectInPreview(size.width, size.height);
        int side = Math.min(rect.width(), rect.height());
        // A square code as large as the rect's shorter side; QRCodeWriter scales the modules and
        // adds its quiet margin within this size.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // A YUV 4:2:0 preview buffer: width*height luminance bytes followed by half as many chroma
        // bytes, e.g. 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All-white luminance gives the background; ZXing's planar YUV source decodes from the
        // luminance plane only.
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Luminance is row-major, so pixel (x, y) of the code is at (rect.top + y) * width
                // + rect.left + x; dark modules become 0.
                if (qr.get(x, y)) frame[(rect.top + y) * size.width + rect.left + x] = 0;
            }
        }
        // The view decodes the buffer as a camera callback and hands any result to its handler.
        view.onPreviewFrame(frame, camera);
        // Releases the handle to camera 0 that was opened only to set the preview size.
        camera.release();
    }

    @Test
    public void scanning() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Registers camera 0 so that Camera.open(0) succeeds under Robolectric, both for the
        // scanner views and for frame().
        ShadowCamera.addCameraInfo(0, back);
        WebActivity host = host();
        HybridPlugin plugin = plugin(host);
        ShadowActivity shadow = shadowOf(host);
        // With camera permission denied, scanCode still returns true but only requests the
        // permission with code 101, and showCamera returns null.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        assertTrue(plugin.scanCode());
        assertEquals(101, shadow.getLastRequestedPermission().requestCode);
        assertNull(plugin.showCamera("{\"marginTop\":120}"));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(plugin.scanCode());
        // Once the permission is granted, scanCode starts ScannerActivity for result; the test
        // builds that activity itself from the captured intent.
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan.intent).setup().get();
        // The scanner view is the first child of the content frame.
        ZXingScannerView full = (ZXingScannerView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        idleUntil(() -> full.getChildCount() == 2); // the camera is open
        frame(full, "SO-1001");
        // A decoded code makes the scanner finish with a result intent, which the test hands back
        // to the host; the host passes the text to the page as scanCodeResult with the text
        // quoted.
        idleUntil(scanner::isFinishing);
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("scanCodeResult(\"SO-1001\")", lastJs(host));

        // Embedded mode: showCamera returns JSON with the camera's height, and the view goes in as
        // the first child before the web view, with marginTop as its top margin.
        int height = new JSONObject(plugin.showCamera("{\"marginTop\":120,\"manual\":false}")).getInt("cameraHeight");
        final ViewGroup page = (ViewGroup) host.mAgentWeb.getWebView().getParent();
        assertEquals(2, page.getChildCount());
        final ZXingScannerView camera = (ZXingScannerView) page.getChildAt(0);
        assertEquals(height, camera.getLayoutParams().height);
        assertEquals(120, ((ViewGroup.MarginLayoutParams) camera.getLayoutParams()).topMargin);
        // Waits until the camera is open and laid out at the returned height, so the framing rect
        // that frame() reads matches the view's final size.
        idleUntil(() -> camera.getChildCount() == 2 && camera.getHeight() == height);
        frame(camera, "SKU-7");
        idleUntil(() -> "scanCodeResult(\"SKU-7\")".equals(lastJs(host)));
        // With manual false the embedded view keeps scanning after a result, so a second frame
        // yields a second callback.
        frame(camera, "SKU-8");
        idleUntil(() -> "scanCodeResult(\"SKU-8\")".equals(lastJs(host)));
        // hideCamera removes the camera view, leaving the web view as the container's only child.
        assertTrue(plugin.hideCamera());
        assertEquals(1, page.getChildCount());
    }

    @Test
    public void upgrade() throws Exception {
        WebActivity host = host();
        ShadowActivity shadow = shadowOf(host);
        // The installed versionCode is below the server's version here, so the check ends by
        // asking for the unknown-sources permission with request code 1129.
        assertTrue(plugin(host).checkUpgrade());
        final ShadowActivity.IntentForResult[] settings = new ShadowActivity.IntentForResult[1];
        idleUntil(() -> (settings[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(1129, settings[0].requestCode);
        // Clears the queue of started activities, so only activities started after the settings
        // result remain to be read.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings[0].intent.getAction());
        // Returning RESULT_OK from that screen leads to the install intent, started as a plain
        // activity.
        shadow.receiveResult(settings[0].intent, Activity.RESULT_OK, null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.elnora.yxc.fileprovider/", install.getData().toString().substring(0, 38));
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        // Reads the APK back through the content resolver and compares it with the file the
        // backend serves, byte for byte.
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            for (int b; (b = in.read()) >= 0; ) apk.write(b);
        }
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/suite-2.0.0.apk").toPath()), apk.toByteArray());

        // the server's version (200) is not newer than this one
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 200;
        // A new host runs the check against the raised versionCode; no activity may start, and the
        // toast says the app is current.
        WebActivity current = host();
        assertTrue(plugin(current).checkUpgrade());
        idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(current).getNextStartedActivity());
    }
}
