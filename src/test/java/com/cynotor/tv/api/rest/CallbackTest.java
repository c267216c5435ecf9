/*
 * Runs real TadoTV calls against an in-process HttpServer on a free local port, pointing
 * RestService at it through a system property for the length of each test. Each test puts a status
 * and a body per path into answers. The server replies with that JSON, or 404 for any other path,
 * and records the barrier header it received. Results land in Result, whose await pumps the
 * Robolectric main looper until a code arrives, because the answers are delivered on that looper.
 */
package com.cynotor.tv.api.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cynotor.tv.api.TadoTV;
import com.cynotor.tv.api.model.Movie;
import com.cynotor.tv.api.rest.request.SigninRequest;
import com.cynotor.tv.api.rest.response.RestResponse;
import com.cynotor.tv.api.session.TadoTVSession;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Real TadoTV calls against a small HTTP server on this machine, answered on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbackTest {

    /**
     * Created in startServer and stopped in stopServer, so each test gets its own port.
     */
    private HttpServer server;
    /** Path to "status body" of each answer. */
    private final Map<String, String[]> answers = new HashMap<>();
    /**
     * Maps a path to the barrier header of the last request on it, or null when that request had
     * none, since getFirst returns null for a missing header.
     */
    private final Map<String, String> barriers = new HashMap<>();

    /**
     * Holds one answer. code stays null until either callback fires, which is how await knows when
     * to stop. onSuccess leaves message null and onFailed leaves body null.
     */
    private static class Result<T> extends Callback<T> {
        Integer code;
        T body;
        String message;

        @Override
        public void onSuccess(int code, T body) {
            this.code = code;
            this.body = body;
        }

        @Override
        public void onFailed(int code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Polls for up to 10 seconds. Each pass idles the main looper so that posted callbacks
         * run, then sleeps 10 ms so the network thread can progress. The assertion fails if no
         * callback came in time.
         */
        Result<T> await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 10000;
            while (code == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull("no answer", code);
            return this;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the second 0 asks for the default backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            barriers.put(path, exchange.getRequestHeaders().getFirst("barrier"));
            // A path with no entry answers 404 with a JSON message, so a call to an unexpected URL
            // fails instead of hanging until the deadline.
            String[] answer = answers.getOrDefault(path, new String[]{"404", "{\"message\":\"Not found\"}"});
            byte[] bytes = answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The body length has to be sent with the headers before writing, and closing the
            // stream in try-with-resources ends the exchange.
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The property is set after start so that the port actually bound is known.
        System.setProperty(RestService.API_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the property keeps this server's address out of later tests.
        System.clearProperty(RestService.API_URL_PROPERTY);
    }

    private TadoTV tadoTV() {
        return TadoTV.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void successReachesOnSuccessAfterTheSessionIsUpdated() throws Exception {
        // A sign-in answer with token T1 and accountExist 1. Once the callback has run, the
        // session must hold T1 marked as a login token.
        answers.put("/v1/auth/signin/", new String[]{"200", "{\"data\":{\"token\":\"T1\",\"accountExist\":1},\"message\":\"Welcome\"}"});
        SigninRequest request = new SigninRequest();
        request.setRef("google");

        Result<RestResponse<com.cynotor.tv.api.rest.response.TokenData>> result = new Result<>();
        tadoTV().signin(request, result);
        result.await();

        assertEquals(200, (int) result.code);
        assertEquals("Welcome", result.body.getMessage());
        assertEquals("T1", TadoTVSession.getSession(TadoTVSession.SessionName.TOKEN));
        assertEquals(TadoTVSession.TYPE_TOKEN_LOGIN, TadoTVSession.getSession(TadoTVSession.SessionName.TYPE_TOKEN));

        // The player request is signed with SHA-1 of the token and the movie id.
        TadoTVSession.setSession(TadoTVSession.SessionName.TOKEN, "abc");
        // With the token set to "abc", the barrier the server received for movie 42 is compared
        // with a fixed hex digest.
        answers.put("/v1.5/movie/player/42", new String[]{"200", "{\"data\":{\"id\":\"1\"}}"});
        Result<RestResponse<JsonObject>> player = new Result<>();
        tadoTV().moviePlayer(42, false, player);
        player.await();
        assertEquals("1", player.body.getData().get("id").getAsString());
        assertEquals("7a64c22e58f374ea8b16fc1746d7da8550d6eebe", barriers.get("/v1.5/movie/player/42"));
    }

    @Test
    public void failuresReachOnFailedWithTheServersMessage() throws Exception {
        // A 401 reaches onFailed with the message field of the error body, and body stays null.
        answers.put("/v1.5/movie/detail/7", new String[]{"401", "{\"message\":\"Token expired\"}"});
        Result<RestResponse<Movie>> denied = new Result<>();
        tadoTV().movieDetail(7, denied);
        denied.await();
        assertEquals(401, (int) denied.code);
        assertEquals("Token expired", denied.message);
        assertNull(denied.body);

        // A 2xx answer without a body is a failure too.
        answers.put("/v1.5/movie/detail/8", new String[]{"200", "null"});
        // The code stays 200 while body is null, so a caller cannot take code 200 alone as
        // success.
        Result<RestResponse<Movie>> empty = new Result<>();
        tadoTV().movieDetail(8, empty);
        empty.await();
        assertEquals(200, (int) empty.code);
        assertNull(empty.body);

        // With the server stopped the connection itself fails, and onFailed gets code 0 and a
        // non-empty message, which tells transport errors apart from HTTP ones.
        server.stop(0);
        Result<RestResponse<Movie>> unreachable = new Result<>();
        tadoTV().movieDetail(7, unreachable);
        unreachable.await();
        assertEquals(0, (int) unreachable.code);
        assertTrue(unreachable.message != null && !unreachable.message.isEmpty());
    }
}
