/*
 * Tests the update command end to end against an HTTPS update page served on the loopback address.
 * serve() makes a self-signed key pair with the JDK's keytool, installs it as both key and trust
 * material of the default HTTPS socket factory, starts an HttpsServer and a tunnelling proxy, then
 * points the https.proxyHost/Port properties at that proxy. The server answers paths ending in
 * .jar with the jar bytes and any other path with the page field, which the test rewrites between
 * commands. stopHttps undoes the factory and both properties after each test, so later tests see
 * the JVM defaults.
 */
package fr.belronor.crazyperms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;

/**
 * Job 13: /crazypermsupdate against an update page served over HTTPS on this machine, with a
 * certificate made for the update host and trusted by this JVM alone. The JVM's standard proxy
 * settings send the URL CrazyPerms names through a local CONNECT proxy to the local server.
 */
public class UpdateTest extends HostTest {

	private HttpsServer https;
	private ServerSocket proxy;
	/**
	 * Captured when the test instance is built, before serve() replaces the default, so stopHttps
	 * can put the JVM-wide factory back.
	 */
	private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	/**
	 * volatile because the server's handler thread reads the page that the test thread rewrites
	 * between commands.
	 */
	private volatile String page;
	private final byte[] jar = "a newer jar".getBytes(StandardCharsets.UTF_8);

	@After
	public void stopHttps() throws Exception {
		if(this.https != null) this.https.stop(0);
		// Closing the proxy socket makes its blocked accept() throw, which ends the acceptor loop.
		if(this.proxy != null) this.proxy.close();
		HttpsURLConnection.setDefaultSSLSocketFactory(this.defaultFactory);
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	private void serve() throws Exception {
		File keys = new File(this.folder.getRoot(), "update.p12");
		// The store holds one RSA key pair whose certificate names updates.example in both subject
		// and SAN, so HTTPS hostname checks for that host pass.
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keystore", keys.getPath(),
				"-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit", "-alias", "update", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example", "-validity", "2").inheritIO().start();
		// A failed key generation stops the test here rather than at a later TLS handshake error.
		assertTrue(keytool.waitFor() == 0);
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) { store.load(in, "changeit".toCharArray()); }
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, "changeit".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trusting the very store that holds the server key is what lets the client accept the
		// self-signed certificate.
		trustManagers.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		// The updater opens plain URL connections, so it picks up this default factory without any
		// other setup.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

		// Port 0 lets the system pick a free loopback port; getAddress() gives it back for the
		// proxy.
		this.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.https.setHttpsConfigurator(new HttpsConfigurator(context));
		this.https.createContext("/", exchange -> {
			// A null page here would throw, so each test sets page before the first command that
			// reads it.
			byte[] body = exchange.getRequestURI().getPath().endsWith(".jar") ? this.jar : this.page.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		this.https.start();

		// The proxy answers each CONNECT and then joins the client to the local server.
		this.proxy = new ServerSocket(0, 50, this.https.getAddress().getAddress());
		Thread acceptor = new Thread(() -> {
			try {
				while(true) {
					Socket client = this.proxy.accept();
					InputStream in = client.getInputStream();
					// Discards the CONNECT request up to its blank line: end counts how many of
					// the four bytes \r\n\r\n have matched in a row, and any other byte resets it
					// to 0.
					for(int end = 0; end < 4; ) end = in.read() == "\r\n\r\n".charAt(end) ? end + 1 : 0;
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					// The requested host is ignored, so every tunnel, whatever host it names,
					// reaches the local server.
					Socket server = new Socket(this.https.getAddress().getAddress(), this.https.getAddress().getPort());
					// One pump per direction lets client and server bytes flow at the same time.
					pump(in, server.getOutputStream());
					pump(server.getInputStream(), client.getOutputStream());
				}
			} catch(Exception closed) { }
		});
		acceptor.setDaemon(true);
		acceptor.start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(this.proxy.getLocalPort()));
	}

	private static void pump(InputStream from, OutputStream to) {
		Thread pump = new Thread(() -> {
			byte[] buffer = new byte[8192];
			try {
				// Closing the destination when the source ends passes end of stream on to the
				// other side.
				for(int read; (read = from.read(buffer)) >= 0; ) to.write(buffer, 0, read);
				to.close();
			} catch(Exception closed) { }
		});
		pump.setDaemon(true);
		pump.start();
	}

	@Test
	public void checksThenInstallsOnTheSecondCall() throws Exception {
		this.serve();
		this.page = "<p>version: Release-1.1.0</p><p>download: /CrazyPerms-1.1.0.jar</p>";
		this.start();
		File installed = new File(this.root(), "plugins/update/CrazyPerms.jar");

		// The page's 1.1.0 must not count as newer than the running build, so the command reports
		// no update.
		assertTrue(this.run("console crazypermsupdate").contains("doesn'nt have update"));

		this.page = "<p>version: Release-1.2.0</p><p>download: /CrazyPerms-1.2.0.jar</p>";
		assertTrue(this.run("console crazypermsupdate").contains("Une mise à jour est disponible"));
		// A newer version only gets announced on the first call; nothing is written yet.
		assertFalse(installed.exists());
		this.run("console crazypermsupdate");
		// The second call downloads from the .jar path into the server's update folder, so the
		// file holds exactly the served bytes.
		assertArrayEquals(this.jar, Files.readAllBytes(installed.toPath()));
	}

}
