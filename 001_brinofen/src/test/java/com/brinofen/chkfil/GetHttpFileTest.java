/*
 * Starts a local HttpServer that serves only /chk.txt, points GetHttpFile at it through SVR_URL,
 * LCL_DIR and FIL_NM, and checks what lands in the temp folder. A served path must return 0 and
 * save the exact bytes as got.txt. An unserved path must return -1 and leave no file.
 */
package com.brinofen.chkfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetHttpFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private int download(String path) throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Other paths match no context, so the server answers 404.
		server.createContext("/chk.txt", exchange -> {
			byte[] body = "line1\nline2\n".getBytes();
			// Sends a fixed length equal to the body size, so the client reads exactly these
			// bytes.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			HiATLParam args = new HiATLParam();
			args.put("SVR_URL", "http://127.0.0.1:" + server.getAddress().getPort() + path);
			args.put("LCL_DIR", tmp.getRoot().getPath());
			args.put("FIL_NM", "got.txt");
			HiMessage msg = new HiMessage();
			msg.setBody(HiETFFactory.createETF("<ROOT/>"));
			return new GetHttpFile().execute(args, new HiMessageContext(msg));
		} finally {
			// Stops in finally so the port is freed even when execute throws.
			server.stop(0);
		}
	}

	@Test
	public void downloadsTheFile() throws Exception {
		assertEquals(0, download("/chk.txt"));
		assertEquals("line1\nline2\n", new String(Files.readAllBytes(new File(tmp.getRoot(), "got.txt").toPath())));
	}

	@Test
	public void notFoundGivesMinusOne() throws Exception {
		assertEquals(-1, download("/missing.txt"));
		// Besides -1, a failed download must not leave a partial or empty got.txt.
		assertFalse(new File(tmp.getRoot(), "got.txt").exists());
	}
}
