/*
 * Checks that RestClient calls and HttpRequester reach a loopback HttpServer with the expected
 * method, path and form fields, and that they decode its UTF-8 body. ServerTest's setup runs
 * first, so the recorder is a second server. Server and Retrofit threads collect requests and
 * answers into copy-on-write lists that the test thread reads.
 */
package com.valneto.partner.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valneto.partner.ServerTest;
import com.valneto.partner.contants.Data;
import com.valneto.partner.utils.HttpRequester;
import com.valneto.partner.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Calls whose endpoints the stand-in server lacks, made to a server on loopback that records each
 * request and answers a name in UTF-8.
 */
public class RestClientTest extends ServerTest {

    HttpServer recorder;
    final List<String> requests = new CopyOnWriteArrayList<>();
    final List<Object> answers = new CopyOnWriteArrayList<>();

    @Before
    public void startRecorder() throws Exception {
        // Port 0 asks the system for any free port, and recorderUrl reads the port that was
        // assigned.
        recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", ex -> {
            // Each request is recorded as method, path and raw body, for example "POST
            // /update_location latitude=30.71".
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"flag\":200,\"user_name\":\"Zoë Müller\"}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The length is the byte count of the UTF-8 body, which is larger than its character
            // count because of the accented letters.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        recorder.start();
    }

    @After
    public void stopRecorder() {
        recorder.stop(0);
    }

    String recorderUrl() {
        return "http://127.0.0.1:" + recorder.getAddress().getPort();
    }

    final Callback<String> callback = new Callback<String>() {
        @Override
        public void success(String s, Response response) {
            answers.add(s);
        }

        @Override
        public void failure(RetrofitError error) {
            answers.add(error);
        }
    };

    @Test
    public void tipEndOtpCheckAndRidePathUploadReachTheServerWithTheirFields() throws Exception {
        Data.SERVER_URL = recorderUrl();
        File path = File.createTempFile("ride_path", ".txt");
        Files.write(path.toPath(), "30.71,76.80\n30.72,76.81\n".getBytes(StandardCharsets.UTF_8));
        RestClient.getApiService().endRideForTip("tok", "5001", "701", 30.7, 76.8, "3.2", "60", "600", callback);
        RestClient.getApiService().verifyRideOtp("tok", "5001", "4321", callback);
        RestClient.getApiService().driverUploadPathDataFileAsync("tok", "5001", new TypedFile("text/plain", path), "1", callback);
        // Waits up to 15 s for all three callbacks. Failures are stored too, so an error ends the
        // wait and then fails below with its message.
        idleUntil(() -> answers.size() == 3);
        for (Object answer : answers) {
            assertTrue(String.valueOf(answer), answer instanceof String && ((String) answer).contains("Zoë Müller"));
        }
        // The three calls can arrive in any order. Sorting the texts puts them in the order
        // end_ride_for_tip, upload_file, verify_ride_otp.
        Collections.sort(requests);
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /end_ride_for_tip ")
                && requests.get(0).contains("engagement_id=5001") && requests.get(0).contains("ride_time=600"));
        assertTrue(requests.get(1), requests.get(1).startsWith("POST /upload_file ") && requests.get(1).contains("30.71,76.80\n30.72,76.81"));
        assertTrue(requests.get(2), requests.get(2).startsWith("POST /verify_ride_otp ") && requests.get(2).contains("otp=4321"));
    }

    @Test
    public void aNewServerUrlReachesTheMainServiceWhenTheLocationServiceSeesItFirst() {
        RestClient.getApiService();
        RestClient.getLocationApiService(app);
        Data.SERVER_URL = recorderUrl();
        Prefs.with(app).save("previous_url", recorderUrl());
        // Only the location getter is called after the address changes, yet the request below must
        // reach the recorder through the main service.
        RestClient.getLocationApiService(app);
        RestClient.getApiService().syncCall("update_location", Collections.singletonMap("latitude", "30.71"));
        // syncCall returns after the answer arrives, so the request is already recorded, with the
        // field form-encoded in its body.
        assertEquals("POST /update_location latitude=30.71", requests.get(0));
    }

    @Test
    public void httpRequesterReadsTheBodyAsUtf8() {
        // The expected text ends with a line break after the body's single line.
        assertEquals("{\"flag\":200,\"user_name\":\"Zoë Müller\"}\n", new HttpRequester().getJSONFromUrl(recorderUrl() + "/get_information"));
    }
}
