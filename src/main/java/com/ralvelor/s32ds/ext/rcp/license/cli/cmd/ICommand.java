package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import java.util.Map;

/**
 * One command of the command-line tool, registered by its name.
 */
public interface ICommand {
	/**
	 * The word given as the first argument; the tests check it equals args[0].
	 */
	public String getName();

	public String getOneLineDesc();

	/**
	 * Parameter name (without the leading dash) to its description, as printed by the help.
	 */
	public Map<String, String> getOneLineParamsDesc();

	/**
	 * In AbstractCommand this is true exactly when getProblemDescription returns null.
	 */
	public boolean canExecute();

	/**
	 * Returns why the command cannot run with the given parameters, or null when it can.
	 */
	public String getProblemDescription();

	/**
	 * Runs the command and returns the process exit code.
	 */
	public int execute();
}
