/*
 * Checks that an HTTPRequest sent to a local HTTP server ends in the response state with the
 * served body. A second request, sent after the server stops, must end in the error state with no
 * body.
 */
package com.tordeno.dev.combatmonsters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTTPRequestTest {
    /**
     * Polls every 10 ms while the state is busy, for at most 10000 ms of sleeping. On a timeout it
     * returns the busy state, so the assertion fails instead of the test hanging.
     */
    private static int finalState(HTTPRequest request) throws InterruptedException {
        for (int waited = 0; request.getState() == HTTPRequest.STATE_BUSY && waited < 10000; waited += 10) {
            Thread.sleep(10);
        }
        return request.getState();
    }

    @Test
    public void aPolledGetEndsWithTheBodyOrAnError() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body echoes the request path, so a request for /list gets "monsters at /list".
            byte[] body = ("monsters at " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list";
        HTTPRequest request = new HTTPRequest(url);
        assertEquals(HTTPRequest.STATE_HAVE_RESPONCE, finalState(request));
        assertEquals("monsters at /list", new String(request.getResponce(), StandardCharsets.UTF_8));

        // stop(0) closes the listener at once, so the second request cannot connect.
        server.stop(0);
        HTTPRequest failed = new HTTPRequest(url);
        assertEquals(HTTPRequest.STATE_ERROR, finalState(failed));
        assertNull(failed.getResponce());
    }
}
