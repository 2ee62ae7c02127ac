package com.jallaren.system;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShellCommand {
	
	public enum UserTypeForRunCommandInShell{
		ROOT,
		NONROOT,
	}

	/**
	 * Run cmds in shell
	 * 
	 * @param commands
	 * @return return code of the cmds
	 */
		
	public static int runCommand(UserTypeForRunCommandInShell userType, String... commands) {
		// Returned unchanged if the shell cannot be started or the wait fails.
		int exitCode = 255;
		Process process = null;
		try {
			// Any value other than NONROOT, including null, starts su.
			String shell = userType == UserTypeForRunCommandInShell.NONROOT ? "sh" : "su";
			// Merged stderr keeps the shell from blocking on a full error pipe while we wait.
			process = new ProcessBuilder().command(shell).redirectErrorStream(true).start();
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			for (String command : commands) {
				os.writeBytes(command + "\n");
			}
			// Without exit the shell would keep reading stdin and waitFor would never return.
			os.writeBytes("exit\n");
			os.flush();

			// The output is read to its end, or a shell that fills the pipe would block and never exit.
			InputStream out = process.getInputStream();
			byte[] buffer = new byte[4096];
			while (out.read(buffer) != -1) {
			}
			exitCode = process.waitFor();
		} catch (NumberFormatException e) {
			exitCode = -1;
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				// Runs on every path so a failed or interrupted run never leaves the shell process
				// alive.
				process.destroy();
			}
		}
		return exitCode;
	}
	
	/**
	 * Run cmds in root shell
	 * 
	 * @param commands
	 * @return return code of the cmds
	 */
	
	public static int runAsRoot(String... commands) {
		return runCommand(UserTypeForRunCommandInShell.ROOT, commands);
	}

	/**
	 * Run cmds in non-root shell
	 * 
	 * @param commands
	 * @return return code of the cmds
	 */
	public static int runAsNonRoot(String... commands) {
		return runCommand(UserTypeForRunCommandInShell.NONROOT, commands);
	}	
}
