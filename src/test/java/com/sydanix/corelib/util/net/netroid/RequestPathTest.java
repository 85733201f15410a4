/*
 * Sends the app's request classes through Netroid to StandinBackend and checks what comes back.
 * Each test builds a request with a Recorder as its listener. send queues the request and pumps
 * the Robolectric main looper until the Recorder's onFinish has run or fifteen seconds pass. The
 * tests cover a decoded JSON reply and a multipart upload read back by the URL its reply gives.
 * They also cover a request whose userId value is swapped inside getParams, and the validate-code,
 * register and login calls chained through the backend's record of the code it sent.
 */
package com.sydanix.corelib.util.net.netroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.sydanix.corelib.util.DES3;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.icommunity.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.backend.StandinBackend;

/** The app's request classes, through Netroid, against the stand-in backend on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestPathTest {

    /**
     * Set once for the class; registerThenLoginReturnsTheUser asks it for the code it sent.
     */
    private static StandinBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = StandinBackend.shared();
    }

    /**
     * Holds the last reply or error; send waits only on finished, so a test reads response and
     * error after onFinish has set it.
     */
    private static class Recorder extends BasicResponseListener<JSONObject> {
        JSONObject response;
        NetroidError error;
        boolean finished;

        @Override
        public void onSuccess(JSONObject response) {
            this.response = response;
        }

        @Override
        public void onError(NetroidError error) {
            this.error = error;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    /**
     * Each round idles the main looper so callbacks posted there run, then sleeps 10 ms so worker
     * threads get real time. With the 15000 ms deadline there are at most about 1500 rounds; if
     * onFinish never comes, the assertion fails instead of the test hanging.
     */
    private static Recorder send(Request<JSONObject> request, Recorder recorder) throws Exception {
        Netroid.init(RuntimeEnvironment.getApplication());
        Netroid.addRequest(request);
        long deadline = System.currentTimeMillis() + 15000;
        while (!recorder.finished && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("request finished", recorder.finished);
        return recorder;
    }

    /**
     * Fails the test on any error, so callers get a response only from a request that finished
     * without one.
     */
    private static JSONObject post(String url, Map<String, Object> params) throws Exception {
        Recorder recorder = new Recorder();
        send(new JsonObjectPostRequest(url, params, recorder), recorder);
        assertNull(recorder.error);
        return recorder.response;
    }

    @Test
    public void jsonObjectRequestReturnsTheDecodedEnvelope() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", "1");

        // Expects the backend's user 1 to carry this phone number in data.userPhone.
        JSONObject response = post(AppConfig.NetWork.URI_USER_INFO, params);

        assertEquals(Boolean.TRUE, response.get("success"));
        assertEquals("13800000000", response.getJSONObject("data").getString("userPhone"));
    }

    @Test
    public void multipartUploadIsStoredAndServedByUrl() throws Exception {
        // Five known bytes in a temp file, so MultipartRequestParams sends a file part next to the
        // userId text part.
        byte[] picture = {1, 2, 3, 4, 5};
        File file = File.createTempFile("icon", ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(picture);
        out.close();
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("userId", "1");
        params.put("data", file);
        Recorder recorder = new Recorder();

        send(new MultipartRequest(AppConfig.NetWork.URI_UPDATE_USER_INFO, params, recorder), recorder);

        assertTrue(recorder.response.getBoolean("success"));
        // Reads the file back byte by byte from the iconUrl in the reply, so the check covers
        // storing and serving, not only the upload reply.
        InputStream in = new URL(recorder.response.getJSONObject("data").getString("iconUrl")).openStream();
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            served.write(b);
        }
        in.close();
        assertArrayEquals(picture, served.toByteArray());
    }

    @Test
    public void requestWhoseTokenDoesNotMatchItsParamsIsRefused() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", "1");
        Recorder recorder = new Recorder();
        // After the parent builds its map, the userId value is replaced by the DES3 encoding of
        // "2" under TOKEN_KEY, so the value sent differs from the userId 1 the request was built
        // with.
        Request<JSONObject> tampered = new JsonObjectPostRequest(AppConfig.NetWork.URI_USER_INFO, params, recorder) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> signed = super.getParams();
                for (Map.Entry<String, String> entry : signed.entrySet()) {
                    if (entry.getKey().equals("userId")) {
                        try {
                            entry.setValue(DES3.encode("2", JsonObjectPostRequest.TOKEN_KEY));
                        } catch (Exception e) {
                            // getParams may only throw AuthFailureError, so the checked exception
                            // from DES3.encode is wrapped in an unchecked one.
                            throw new IllegalStateException(e);
                        }
                    }
                }
                return signed;
            }
        };

        send(tampered, recorder);

        // A refused request must reach onError and never onSuccess.
        assertNull(recorder.response);
        assertNotNull(recorder.error);
    }

    @Test
    public void registerThenLoginReturnsTheUser() throws Exception {
        String phone = "13900000001";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userPhone", phone);
        params.put("category", 0);
        // This call makes the backend send a code to the phone; backend.sentCode then hands that
        // same code to the register call.
        assertTrue(post(AppConfig.NetWork.URI_VALIDATE_CODE, params).getBoolean("success"));

        params = new HashMap<String, Object>();
        params.put("userPhone", phone);
        params.put("validateCode", backend.sentCode(phone));
        params.put("password", "secret1");
        JSONObject registered = post(AppConfig.NetWork.URI_REGISTER, params);
        assertTrue(registered.getBoolean("success"));

        params = new HashMap<String, Object>();
        params.put("userPhone", phone);
        params.put("password", "secret1");
        params.put("category", 2);
        // Logs in with the same phone and password; data.userId must equal the one register
        // returned, showing the login found the new account.
        JSONObject login = post(AppConfig.NetWork.URI_LOGIN, params);

        assertTrue(login.getBoolean("success"));
        assertEquals(phone, login.getJSONObject("data").getString("userPhone"));
        assertEquals(registered.getJSONObject("data").getString("userId"), login.getJSONObject("data").getString("userId"));
    }
}
