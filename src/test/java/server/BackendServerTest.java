/*
 * Starts one backend process for the whole class and drives it over HTTP with OkHttp, checking the
 * captcha lock after failed logins, one-time SMS codes, signed uploads and upgrade offers. api()
 * aims each request at a host name and path through backend.url, post() adds a JSON body and an
 * optional captcha header, and json() parses the reply and closes it. Where a test must answer a
 * secret the server made, it reads it from the backend with captchaText or lastSmsCode.
 * startBackend must run before any request is built, because api reads the static backend.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the backend replacement that the app's tests do not reach, over HTTPS with the build's trust store. */
public class BackendServerTest {
    /**
     * One mapper both writes the login bodies and parses every reply.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static BackendProcess backend;
    private final OkHttpClient client = new OkHttpClient();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendProcess.start();
    }

    @Test
    public void threeWrongPasswordsRequireTheCaptchaThroughLogin2() throws Exception {
        // Each of three wrong-password logins must answer code 1001 in the JSON body.
        for (int i = 0; i < 3; i++) assertEquals(1001, code(post("authservice/login", credentials("lisi", "bad"))));
        assertEquals(3, json(api("authservice/login-fail-count?userName=lisi")).path("data").asInt());
        Map<String, Object> right = credentials("lisi", "123456");
        // After three failures, even the right password through login gives 1002.
        assertEquals(1002, code(post("authservice/login", right)));
        right.put("verifyCode", "0000"); // no captcha has a 0
        // A wrong answer against a freshly fetched captcha key is refused with 1002 as well.
        assertEquals(1002, code(post("authservice/login2", right, captchaKey())));
        String key = captchaKey();
        // The answer is sent lower-cased, so the server has to accept that case.
        right.put("verifyCode", backend.captchaText(key).toLowerCase());
        JsonNode login = post("authservice/login2", right, key);
        assertEquals(0, code(login));
        assertTrue(login.at("/data/orderService").asBoolean());
        // The successful login resets the failure count from 3 to 0.
        assertEquals(0, json(api("authservice/login-fail-count?userName=lisi")).path("data").asInt());
        String token = login.at("/data/jwtToken").asText();
        assertEquals("订货门店", json(api("organization/employees").header("Authorization", token)).at("/data/orgName").asText());
        // The token with one extra character is rejected with code 401 in the body, not in the
        // HTTP status.
        assertEquals(401, code(json(api("organization/employees").header("Authorization", token + "x"))));
    }

    @Test
    public void smsCodeLogsInOnlyOnce() throws Exception {
        // A phone number the backend does not know answers code 404.
        assertEquals(404, code(json(api("authservice/phone-verifyCode?phone=13900000000"))));
        assertTrue(json(api("authservice/phone-verifyCode?phone=13800000004")).path("data").asBoolean());
        Map<String, Object> sms = credentials("13800000004", "");
        sms.put("loginType", 2);
        sms.put("activeCode", backend.lastSmsCode("13800000004"));
        JsonNode login = post("authservice/login", sms);
        assertEquals(0, code(login));
        assertTrue(login.at("/data/isPassPortAccount").asBoolean() && login.at("/data/hasMoreAccount").asBoolean());
        // Sending the same code a second time gives 1003, so a code is used up by one login.
        assertEquals(1003, code(post("authservice/login", sms)));
    }

    @Test
    public void uploadIsRefusedWithAForgedSignature() throws Exception {
        String token = post("authservice/login", credentials("zhangsan", "123456")).at("/data/jwtToken").asText();
        JsonNode signature = json(api("resource/signature?fileName=note.txt").header("Authorization", token)).path("data");
        // The response is read raw, because the refusal is the HTTP status 403; try-with-resources
        // closes it.
        try (Response forged = send(upload(signature, "Zm9yZ2Vk"))) {
            assertEquals(403, forged.code());
        }
        // With the issued signature the upload succeeds; size 5 is the byte length of "hello" from
        // upload().
        JsonNode stored = json(upload(signature, signature.path("signature").asText())).path("data");
        assertEquals(5, stored.path("size").asLong());
        assertEquals("hello", fetch(stored.path("url").asText()));
    }

    @Test
    public void upgradeIsOfferedOnlyToAnOlderVersion() throws Exception {
        String url = backend.url("suite.vendor.example", "/api/app/upgrade?versionCode=");
        // Version 200 gets null data, while 199 is offered version 200.
        assertTrue(json(new Request.Builder().url(url + 200)).path("data").isNull());
        JsonNode info = json(new Request.Builder().url(url + 199)).path("data");
        assertEquals(200, info.path("versionCode").asInt());
        assertTrue(fetch(info.path("apkUrl").asText()).startsWith("placeholder apk"));
    }

    private String captchaKey() throws IOException {
        try (Response image = send(api("authservice/img-verifyCodes"))) {
            assertNotNull(ImageIO.read(image.body().byteStream()));
            // The captcha key is the Set-Cookie value with the cookie name stripped; post() sends
            // it back as a header.
            return image.header("Set-Cookie").replace("authService_img_verifyCode_key=", "");
        }
    }

    private static Map<String, Object> credentials(String userName, String password) {
        // A mutable HashMap, because the tests add or replace fields such as verifyCode and
        // loginType.
        Map<String, Object> params = new HashMap<>();
        params.put("userName", userName);
        params.put("password", password);
        params.put("loginType", 1);
        return params;
    }

    private Request.Builder upload(JsonNode signature, String signed) {
        return api("resource/upload").post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", signature.path("key").asText())
                .addFormDataPart("policy", signature.path("policy").asText())
                .addFormDataPart("signature", signed)
                .addFormDataPart("OSSAccessKeyId", signature.path("accessId").asText())
                .addFormDataPart("file", "note.txt", RequestBody.create(MediaType.parse("text/plain"), "hello"))
                .build());
    }

    private static Request.Builder api(String path) {
        return new Request.Builder().url(backend.url("suite-app.store.example", "/api/" + path));
    }

    private static int code(JsonNode result) {
        return result.path("code").asInt();
    }

    private JsonNode post(String path, Map<String, Object> params, String... captchaKey) throws IOException {
        Request.Builder request = api(path);
        // Only the first optional argument is used, as the captcha key header.
        if (captchaKey.length > 0) request.header("authService_img_verifyCode_key", captchaKey[0]);
        return json(request.post(RequestBody.create(MediaType.parse("application/json"), MAPPER.writeValueAsString(params))));
    }

    /** Body of a URL the server handed out, fetched on this run's port. */
    private String fetch(String url) throws IOException {
        try (Response response = send(new Request.Builder().url(url.replaceFirst("^https://([^/]+)", backend.url("$1", ""))))) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }

    private Response send(Request.Builder request) throws IOException {
        // The caller owns the returned Response and must close it.
        return client.newCall(request.build()).execute();
    }

    private JsonNode json(Request.Builder request) throws IOException {
        try (Response response = send(request)) {
            // The body is read fully before try-with-resources closes the response.
            return MAPPER.readTree(response.body().string());
        }
    }
}
