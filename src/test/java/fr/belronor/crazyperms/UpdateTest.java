package fr.belronor.crazyperms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * Job 13: /crazypermsupdate against an update page served on this machine. The JVM's standard proxy
 * settings send the URL CrazyPerms names to the local server.
 */
public class UpdateTest extends HostTest {

	private HttpServer http;
	private volatile String page;
	private final byte[] jar = "a newer jar".getBytes(StandardCharsets.UTF_8);

	@After
	public void stopHttp() {
		if(this.http != null) this.http.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void serve() throws Exception {
		this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.http.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().endsWith(".jar") ? this.jar : this.page.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		this.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(this.http.getAddress().getPort()));
	}

	@Test
	public void checksThenInstallsOnTheSecondCall() throws Exception {
		this.serve();
		this.page = "<p>version: Release-1.1.0</p><p>download: /CrazyPerms-1.1.0.jar</p>";
		this.start();
		File installed = new File(this.root(), "plugins/update/CrazyPerms.jar");

		assertTrue(this.run("console crazypermsupdate").contains("doesn'nt have update"));

		this.page = "<p>version: Release-1.2.0</p><p>download: /CrazyPerms-1.2.0.jar</p>";
		assertTrue(this.run("console crazypermsupdate").contains("Une mise à jour est disponible"));
		assertFalse(installed.exists());
		this.run("console crazypermsupdate");
		assertArrayEquals(this.jar, Files.readAllBytes(installed.toPath()));
	}

}
