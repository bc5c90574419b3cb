package jp.norletor.hotmist.metrorider;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

/** Starts the data server stand-in of stubs/ once per JVM and waits on the app's background work. */
final class Stub {
	/** The stand-in's clock in the tests: a Monday morning, when every line runs. */
	static final String TIME = "2026-12-14T10:00";

	private static Process process;

	static synchronized void start(String time) throws IOException {
		if (System.getProperty("metro.stub") != null) return;
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/MetroData.java"));
		if (time != null) command.addAll(List.of("--time", time));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		process = p;
		String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		if (line == null || !line.startsWith("listening")) throw new IOException("stub did not start: " + line);
		// This keeps reading the child's output so that it never blocks on a full pipe.
		new Thread(() -> drain(p)).start();
		System.setProperty("metro.stub", String.valueOf(time));
	}

	/** Stops the stand-in, so that connections are refused until the next start. */
	static synchronized void stop() throws InterruptedException {
		if (process != null) {
			process.destroy();
			process.waitFor();
		}
		System.clearProperty("metro.stub");
	}

	/**
	 * Stops the stand-in and answers the next request itself with the given reply, cut by a
	 * connection reset if asked; the future gives the request's two lines.
	 */
	static CompletableFuture<List<String>> answerOnce(String reply, boolean reset) throws Exception {
		stop();
		ServerSocket server = new ServerSocket(7070);
		// If no request comes within 15 s, the future fails with a SocketTimeoutException.
		server.setSoTimeout(15000);
		CompletableFuture<List<String>> request = new CompletableFuture<>();
		new Thread(() -> {
			try (server; Socket s = server.accept()) {
				server.close(); // free the port for the next server at once
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				request.complete(List.of(in.readLine(), in.readLine()));
				s.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
				s.getOutputStream().flush();
				// Linger 0 makes the close at the end of the try send a reset instead of a normal
				// end of stream.
				if (reset) s.setSoLinger(true, 0);
			} catch (IOException e) {
				request.completeExceptionally(e);
			}
		}).start();
		return request;
	}

	static void start() throws IOException {
		start(TIME);
	}

	private static void drain(Process p) {
		try {
			p.getInputStream().transferTo(System.err);
		} catch (IOException e) {
		}
	}

	/** Runs the main looper until the condition holds; AsyncTask work runs on real threads. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// This runs the main-looper tasks queued by background work, so that their results
			// reach the views.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The app's clock in minutes of the day, as its own code reads it (Japan time). */
	static int nowInJapan() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+9"));
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	static File root() {
		return new File(System.getProperty("user.dir"));
	}
}
