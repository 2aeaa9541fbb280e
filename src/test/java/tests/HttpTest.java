package tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.drarolix.ctl.comms.AWURLConnectionThread;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int status = path.equals("/missing") ? 404 : path.equals("/busy") ? 503 : 200;
            byte[] body = path.equals("/echo")
                    ? (exchange.getRequestHeaders().getFirst("X-Test") + ":" + exchange.getRequestMethod() + ":"
                            + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)
                    : "hello".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static AWURLConnectionThread request(String path, String verb, byte[] body, String file) throws InterruptedException {
        AWURLConnectionThread request = new AWURLConnectionThread();
        request.createRequest("http://127.0.0.1:" + server.getAddress().getPort() + path, verb, body, file, "test-agent");
        if (path.equals("/echo")) {
            request.addRequestProperty("X-Test", "header");
        }
        request.sendRequest();
        request.join(10000);
        return request;
    }

    @Test
    public void getRepliesToMemory() throws Exception {
        AWURLConnectionThread request = request("/hello", "GET", null, null);
        assertEquals(0, request.getError());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), request.getReplyData());
    }

    @Test
    public void postSendsBodyAndHeaders() throws Exception {
        AWURLConnectionThread request = request("/echo", "POST", "body".getBytes(StandardCharsets.UTF_8), "");
        assertEquals("header:POST:body", new String(request.getReplyData(), StandardCharsets.UTF_8));
    }

    @Test
    public void replyGoesToAFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reply.txt");
        AWURLConnectionThread request = request("/hello", "GET", null, file.getPath());
        assertEquals(0, request.getError());
        assertNull(request.getReplyData());
        assertEquals("hello", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void statusCodesMapToErrors() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.txt");
        AWURLConnectionThread missing = request("/missing", "GET", null, file.getPath());
        assertFalse(missing.fileOutput.getFD().valid());
        assertEquals(AWURLConnectionThread.ErrorCode.InternalServerError.code, missing.getError());
        assertEquals("Error code 404: Not Found", missing.getErrorString());
        AWURLConnectionThread busy = request("/busy", "GET", null, null);
        assertEquals(AWURLConnectionThread.ErrorCode.ServiceUnavailable.code, busy.getError());
        assertEquals("Error code 503: Service Unavailable", busy.getErrorString());
    }

    @Test
    public void badUrlUnknownHostAndMainThreadFail() throws Exception {
        AWURLConnectionThread bad = new AWURLConnectionThread();
        assertFalse(bad.createRequest("no url", "GET", null, null, null));
        assertEquals(AWURLConnectionThread.ErrorCode.BadURL.code, bad.getError());
        assertFalse(bad.sendRequest());

        AWURLConnectionThread unknown = new AWURLConnectionThread();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unknown.txt");
        unknown.createRequest("http://unknown-host.invalid/", "GET", null, file.getPath(), null);
        unknown.sendRequest();
        unknown.join(10000);
        assertEquals(AWURLConnectionThread.ErrorCode.FailedDNS.code, unknown.getError());
        assertFalse(unknown.fileOutput.getFD().valid());

        AWURLConnectionThread onMain = new AWURLConnectionThread();
        onMain.createRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/hello", "GET", null, null, null);
        onMain.run();
        assertEquals(AWURLConnectionThread.ErrorCode.FailedRequest.code, onMain.getError());
        assertEquals(0, onMain.getReplyData().length);
    }
}
