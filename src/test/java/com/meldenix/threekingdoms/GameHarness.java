package com.meldenix.threekingdoms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Starts the game as Android would, and serves HTTP on this machine for the tests. */
@RunWith(GameHarness.Runner.class)
public abstract class GameHarness {
	/** Robolectric, with Apache HTTP whole from httpclient: android-all holds only a few of its classes, SSLSocketFactory among them. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// org.apache.http is loaded from the test classpath as is, not by Robolectric's
			// loader, so the full httpclient classes are used.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http").build();
		}
	}

	ActivityController<ThreeKingdoms> controller;
	ThreeKingdoms game;
	Application app;
	/**
	 * Filled from server threads, hence synchronized. Each entry reads "METHOD /path?query".
	 */
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Written on a server thread and read on the test thread. Holds only the last request's body.
	 */
	volatile byte[] lastBody;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	@Before
	public void startGame() {
		// the game's statics outlive one test's Android
		ThreeKingdoms.alarms = null;
		// StartTest expects the first setup to start HeartbeatService and a second setup not to,
		// so isStart must begin false.
		ThreeKingdoms.clipboard = null;
		HeartbeatService.isStart = false;
		controller = Robolectric.buildActivity(ThreeKingdoms.class).setup();
		game = controller.get();
		app = game.getApplication();
	}

	@After
	public void stopServers() {
		// stop(0) frees the port at once, so the next test can bind 443 again.
		for (HttpServer server : servers) server.stop(0);
	}

	/** Serves reply to every request on 127.0.0.1:port (0: any free port; 443: over TLS, as tracker.example) and returns the port. */
	int serve(int port, final byte[] reply) throws Exception {
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		HttpServer server;
		if (port == 443) {
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			server = https;
		} else {
			server = HttpServer.create(address, 0);
		}
		// One handler for every path, sending the same reply to each request.
		server.createContext("/", exchange -> {
			lastBody = exchange.getRequestBody().readAllBytes();
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// With an empty reply this passes length 0, which HttpServer treats as a chunked body,
			// not as no body. Nothing is written either way.
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		servers.add(server);
		return server.getAddress().getPort();
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms. idle runs work that background threads posted to the main thread,
		// such as toasts.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs call, then waits for the threads that it started. */
	static void runAndJoin(Runnable call) throws InterruptedException {
		// Every thread found afterwards that was not in this snapshot counts as started by call. A
		// thread that call's threads start later is missed. A join that times out does not fail
		// the test.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		call.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) thread.join(10000);
		}
	}
}
