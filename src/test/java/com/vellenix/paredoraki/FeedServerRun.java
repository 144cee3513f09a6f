/*
 * Runs around the whole Surefire test run, not each test. Its one Process field links start and
 * finish. The server runs from source in a separate JVM from the same Java installation as the
 * tests, and the first line it prints is the only signal that it is ready. Tests change what it
 * serves only through feed(), which rewrites DATA.
 */
package com.vellenix.paredoraki;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's listener: starts the feed stand-in stubs/FeedServer.java as its own process before
 * the tests, on DATA (a copy of stubs/contests.tsv that tests may overwrite), waits until it
 * answers, and stops it after them.
 */
public class FeedServerRun extends RunListener {
	/**
	 * Relative path, resolved against the working directory, which both this JVM and the server
	 * process share.
	 */
	static final Path DATA = Paths.get("target/feed.tsv");
	private Process server;

	@Override
	public void testRunStarted(Description description) throws Exception {
		// REPLACE_EXISTING keeps a file left by an earlier run from making the copy throw
		// FileAlreadyExistsException.
		Files.copy(Paths.get("stubs/contests.tsv"), DATA, StandardCopyOption.REPLACE_EXISTING);
		// The java launcher runs the .java file directly in source-file mode; redirectErrorStream
		// makes a start-up error reach the same stream that readLine reads below.
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/FeedServer.java", DATA.toString(), "target/stub.jks").redirectErrorStream(true).start();
		// The stand-in prints its first line once it answers; a failed start prints its error instead.
		String first = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// readLine gives null if the process exits without printing; any other line that lacks the
		// prefix is treated as an error message, and throwing stops the run before any test.
		if (first == null || !first.startsWith("FeedServer:")) {
			throw new IllegalStateException("feed stand-in did not start: " + first);
		}
	}

	/** Gives the stand-in these contests, each a line as in stubs/contests.tsv. */
	static void feed(String... contests) throws IOException {
		// Files.write creates or truncates the file, so each call replaces all contests; with no
		// arguments the file is left empty, as emptyFeedSaysThereIsNoNews needs.
		Files.write(DATA, Arrays.asList(contests), StandardCharsets.UTF_8);
	}

	@Override
	public void testRunFinished(Result result) {
		// destroy asks the process to end and does not wait for it.
		server.destroy();
	}
}
