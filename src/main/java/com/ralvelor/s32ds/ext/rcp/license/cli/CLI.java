/*
 * Entry point for the command-line tool: it registers each command under its own name, parses the
 * arguments into a shared Settings object and runs the command named by the first argument, ending
 * the JVM with that command's exit code. Each command gets the same Settings and library instance
 * at registration, before parsing, so parsed values reach a command only through that shared
 * object. Unknown commands and malformed arguments surface as IllegalArgumentException, which
 * prints the message and the help text and exits with code 1.
 */
package com.ralvelor.s32ds.ext.rcp.license.cli;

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

import java.util.HashMap;
import java.util.Map;

public class CLI {


	public static void main(String[] args) {
		new CLI().execute(args);
	}

	public CLI() {
	}

	/**
	 * Command name to command; filled by reg() and read both for dispatch and by help().
	 */
	private final Map<String, ICommand> commands = new HashMap<String, ICommand>();
	private static final int EXIT_CODE_ERROR = 1;
	private static final String INDENT_STR = "\t";

	public void execute(String[] args) {
		try {
			ICLL cll = new CLL();
			Settings settings = new Settings();

			reg(new InstallService(settings, cll));
			reg(new Activate(settings, cll));
			reg(new ActivateUI(settings, cll));
			reg(new Verify(settings, cll));
			reg(new InstallActivation(cll, settings));
			reg(new UninstallService(settings, cll));
			reg(new ReturnLicense(settings, cll));
			reg(new ReturnFeature(settings, cll));
			reg(new List(settings, cll));
			reg(new Refresh(settings, cll));
			reg(new TestOffline(settings, cll));

			// An empty argument array throws here with no message, which the handler below prints
			// as a bare "Illegal Argument".
			settings.parseArgs(args);

			String commandName = settings.getCommandName();

			// Thrown into the local handler so an unknown name also prints the full command list.
			if (commands.containsKey(commandName) == false) {
				throw new IllegalArgumentException("missing command: " + commandName);
			}

			ICommand cmd = commands.get(commandName);

			// A command that reports it cannot run exits with code 1 after printing why and its
			// one-line description, without showing the general help.
			if (cmd.canExecute() == false) {
				System.err.println(cmd.getProblemDescription());
				System.err.println(cmd.getOneLineDesc());
				System.exit(EXIT_CODE_ERROR);
			}

			System.exit(cmd.execute());

		} catch (IllegalArgumentException e) {
			if (e.getMessage() == null)
				System.err.println("Illegal Argument");
			else
				System.err.println("Illegal Argument: " + e.getMessage());
			System.out.println(help());
			System.exit(EXIT_CODE_ERROR);
		}
	}

	private String help() {
		StringBuffer sb = new StringBuffer();
		sb.append("CLI format:\n");
		sb.append("java -jar cll.jar <cmd> <params>\n\n");
		sb.append("<cmd> are:\n");
		// HashMap iteration order is unspecified, so commands and their parameters appear in no
		// fixed order.
		for (Map.Entry<String, ICommand> entry : commands.entrySet()) {
			ICommand cmd = entry.getValue();
			sb.append("'" + entry.getKey() + "': " + cmd.getOneLineDesc() + "\n");
			Map<String, String> params = cmd.getOneLineParamsDesc();
			for (Map.Entry<String, String> paramEntry : params.entrySet()) {
				sb.append(INDENT_STR + "-" + paramEntry.getKey() + INDENT_STR + " " + paramEntry.getValue() + "\n");
			}
		}

		return sb.toString();
	}

	/**
	 * Keyed by the command's own name; a second command with the same name replaces the first.
	 */
	private void reg(ICommand cmd) {
		commands.put(cmd.getName(), cmd);
	}
}
