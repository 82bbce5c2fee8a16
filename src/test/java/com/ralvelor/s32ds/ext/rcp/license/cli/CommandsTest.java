/*
 * Runs each CLI command end to end on a real CLL, built from parsed Settings the way the tool
 * builds it. run parses the arguments, checks the command name and that no problem is reported,
 * then executes with System.err redirected into a buffer whose text lands in err. Exit codes and
 * stderr fragments are what the tests check; the library here refuses online activation and grants
 * nothing, so most commands end with 1. The last two tests cover argument parsing and parameter
 * validation without executing anything.
 */
package com.ralvelor.s32ds.ext.rcp.license.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvelor.s32ds.ext.rcp.license.cli.cmd.Activate;
import com.ralvelor.s32ds.ext.rcp.license.cli.cmd.ActivateUI;
import com.ralvelor.s32ds.ext.rcp.license.cli.cmd.ICommand;
import com.ralvelor.s32ds.ext.rcp.license.cli.cmd.InstallActivation;
import com.ralvelor.s32ds.ext.rcp.license.cli.cmd.InstallService;
import com.ralvelor.s32ds.ext.rcp.license.cli.cmd.List;
import com.ralvelor.s32ds.ext.rcp.license.cli.cmd.Refresh;
import com.ralvelor.s32ds.ext.rcp.license.cli.cmd.ReturnFeature;
import com.ralvelor.s32ds.ext.rcp.license.cli.cmd.ReturnLicense;
import com.ralvelor.s32ds.ext.rcp.license.cli.cmd.TestOffline;
import com.ralvelor.s32ds.ext.rcp.license.cli.cmd.UninstallService;
import com.ralvelor.s32ds.ext.rcp.license.cli.cmd.Verify;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLL;
import com.ralvelor.s32ds.ext.rcp.license.cll.ICLL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CLI commands on the real CLL over the native stand-in, built as CLI.execute builds them.
 */
public class CommandsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One CLL serves every run in a test method; JUnit builds a fresh test instance per method.
	 */
	private final ICLL cll = new CLL();
	private String err;

	/** Parses args, checks the command can run and returns its exit code; stderr goes to err. */
	private int run(BiFunction<Settings, ICLL, ICommand> factory, String... args) {
		Settings settings = new Settings();
		settings.parseArgs(args);
		ICommand cmd = factory.apply(settings, cll);
		// args[0] must equal the command's own name, so a factory building the wrong class fails
		// here.
		assertEquals(args[0], cmd.getName());
		// The problem description doubles as the failure message.
		assertNull(cmd.getProblemDescription(), cmd.getProblemDescription());
		PrintStream oldErr = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush so every println reaches the buffer before it is read.
		System.setErr(new PrintStream(buffer, true));
		try {
			return cmd.execute();
		} finally {
			// Restored in finally so a throwing command cannot leave stderr captured, and err is
			// set in that case too.
			System.setErr(oldErr);
			err = buffer.toString();
		}
	}

	@Test
	public void verifyFindsNoFeature() {
		assertEquals(1, run(Verify::new, "verify", "-prod", "P", "-feature", "F", "-version", "1.0"));
		assertTrue(err, err.contains("CLLReason"));
	}

	@Test
	public void activateOnlineIsRefused() {
		assertEquals(1, run(Activate::new, "activate", "-actid", "ABC-123"));
		assertTrue(err, err.contains("'ABC-123' refused"));
	}

	@Test
	public void activateOfflineWritesRequest() throws Exception {
		File request = new File(tmp.getRoot(), "request.xml");
		// The ampersand must appear escaped as &amp; in the written request, and writing the
		// offline request counts as success.
		assertEquals(0, run(Activate::new, "activate", "-actid", "ABC&123", "-req", request.getPath()));
		assertTrue(new String(Files.readAllBytes(request.toPath())).contains("<activationCode>ABC&amp;123</activationCode>"));
	}

	@Test
	public void activateOfflineFailsForUnwritableFile() {
		// The parent folder does not exist, so the request cannot be written.
		assertEquals(1, run(Activate::new, "activate", "-actid", "ABC", "-req", tmp.getRoot() + "/missing/request.xml"));
		assertTrue(err, err.contains("Can't write offline request file"));
	}

	@Test
	public void activateUIReportsRefusalBeforeAskingForOffline() {
		// headless: the refusal is printed, then the confirm dialog can't open
		assertEquals(1, run(ActivateUI::new, "activateUI", "-actid", "ABC"));
		assertTrue(err, err.contains("'ABC' refused"));
	}

	@Test
	public void installActivationRefusesResponses() throws Exception {
		// Two cases: a missing file cannot be read, while an existing empty file is read but
		// refused.
		assertEquals(1, run((settings, cll) -> new InstallActivation(cll, settings), "installActivation", "-resp", tmp.getRoot() + "/none.xml"));
		assertTrue(err, err.contains("Can't read offline response file"));
		File response = tmp.newFile("response.xml");
		assertEquals(1, run((settings, cll) -> new InstallActivation(cll, settings), "installActivation", "-resp", response.getPath()));
		assertTrue(err, err.contains("refused"));
	}

	@Test
	public void listPrintsNoRowAndSucceeds() {
		// No matching row is still success, with nothing on stderr.
		assertEquals(0, run(List::new, "list", "-prod", "P"));
		assertEquals("", err);
	}

	@Test
	public void listFailsForMissingLicenseDirectory() {
		assertEquals(1, run(List::new, "list", "-tspath", tmp.getRoot() + "/missing"));
		assertTrue(err, err.contains("is not a folder"));
		// The same command succeeds once -tspath names an existing folder.
		assertEquals(0, run(List::new, "list", "-tspath", tmp.getRoot().getPath()));
	}

	@Test
	public void returnAndRefreshFailForCodeNotActivated() {
		assertEquals(1, run(ReturnLicense::new, "return", "-actid", "ABC"));
		assertTrue(err, err.contains("'ABC' is not activated"));
		// Even with -req, refreshing a code that was never activated fails with the same message
		// as return.
		assertEquals(1, run(Refresh::new, "refresh", "-actid", "ABC", "-req", tmp.getRoot() + "/refresh.xml"));
		assertTrue(err, err.contains("'ABC' is not activated"));
	}

	@Test
	public void freturnFindsNoActivation() {
		// -uiOnError is accepted by freturn; with it false, the missing feature is reported on
		// stderr.
		assertEquals(1, run(ReturnFeature::new, "freturn", "-prod", "P", "-feature", "F", "-version", "1.0", "-uiOnError", "false"));
		assertTrue(err, err.contains("Feature F 1.0 in product P is missing."));
	}

	@Test
	public void installAndUninstallService() {
		assertEquals(0, run(InstallService::new, "install", "-prod", "P"));
		assertEquals(0, run(UninstallService::new, "uninstall", "-prod", "P"));
	}

	@Test
	public void testOfflineProcessesTheResponseToItsOwnRequest() throws Exception {
		// testOffline works in the current folder, which surefire sets to target/cli-run; an
		// activation.xml left there by an earlier run is not the response to the new request
		File activation = new File("activation.xml");
		// A stale activation.xml is written first to check that testOffline does not take it as
		// the response.
		Files.write(activation.toPath(), "<stale/>".getBytes());
		// Snapshot of the folder, so only request files created by this run pass the filter.
		java.util.List<String> before = Arrays.asList(new File(".").list());
		FilenameFilter newRequest = (dir, name) -> name.startsWith("request-") && !before.contains(name);
		// Runs in its own thread because testOffline waits for activation.xml after creating its
		// request, and the test writes that file in reply.
		FutureTask<Integer> command = new FutureTask<>(() -> run(TestOffline::new, "testOffline", "-actid", "ABC"));
		new Thread(command).start();
		try {
			File[] request;
			// Polls every 50 ms until a new request appears; also stopping when the command
			// finishes keeps an early exit from looping forever.
			while ((request = new File(".").listFiles(newRequest)).length == 0 && !command.isDone()) {
				Thread.sleep(50);
			}
			Files.write(activation.toPath(), "<response/>".getBytes());
			// The 10-second limit fails the test instead of hanging; the written response is
			// refused, so the exit code is 1.
			assertEquals(1, (int) command.get(10, TimeUnit.SECONDS));
			assertTrue(err, err.contains("refused"));
			// The response name comes from the request name by swapping the prefix, e.g.
			// request-X.xml to response-X.xml, and it must hold exactly the bytes written to
			// activation.xml.
			File response = new File(request[0].getName().replace("request-", "response-"));
			assertEquals("<response/>", new String(Files.readAllBytes(response.toPath())));
		} finally {
			// Deleted in finally so the working folder does not keep activation.xml for a later
			// run.
			activation.delete();
		}
	}

	@Test
	public void parseArgsRejectsMalformedCommandLines() {
		// No command at all, a parameter followed directly by another parameter, and a value with
		// no parameter name.
		for (String[] args : new String[][] { {}, { "list", "-prod", "-feature" }, { "list", "P" } }) {
			try {
				new Settings().parseArgs(args);
				fail(String.join(" ", args));
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
	}

	@Test
	public void missingAndUnknownParametersStopTheCommand() {
		Settings settings = new Settings();
		// -req is known to return but -actid is missing, so the required-parameter check reports.
		settings.parseArgs(new String[] { "return", "-req", "r.xml" });
		ICommand cmd = new ReturnLicense(settings, cll);
		assertFalse(cmd.canExecute());
		assertEquals("Software Activation Code not set", cmd.getProblemDescription());

		settings = new Settings();
		// -resp belongs to installActivation, so the base unknown-parameter check fires before the
		// -actid check.
		settings.parseArgs(new String[] { "activate", "-actid", "A", "-resp", "r.xml" });
		cmd = new Activate(settings, cll);
		assertFalse(cmd.canExecute());
		assertEquals("Unknown parameter -resp", cmd.getProblemDescription());
	}
}
