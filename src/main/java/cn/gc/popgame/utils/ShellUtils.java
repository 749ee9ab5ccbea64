package cn.gc.popgame.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs shell commands, as root through "su" or as the app through "sh".
 */
public class ShellUtils {

	/**
	 * True when "su" runs a command and exits with 0.
	 */
	public static boolean checkRootPermission() {
		return execCommand("echo root", true, false).result == 0;
	}

	/**
	 * Runs command in a shell. result is the shell's exit value, or -1 when the shell could not
	 * be run; successMsg and errorMsg hold its output and error output when isNeedResultMsg is
	 * set, and are null otherwise.
	 */
	public static CommandResult execCommand(String command, boolean isRoot, boolean isNeedResultMsg) {
		CommandResult commandResult = new CommandResult();
		commandResult.result = -1;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.write(command.getBytes());
			os.writeBytes("\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			if (isNeedResultMsg) {
				commandResult.successMsg = readAll(new BufferedReader(new InputStreamReader(process.getInputStream())));
				commandResult.errorMsg = readAll(new BufferedReader(new InputStreamReader(process.getErrorStream())));
			}
			commandResult.result = process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return commandResult;
	}

	private static String readAll(BufferedReader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			text.append(line).append('\n');
		}
		reader.close();
		return text.toString();
	}

	public static class CommandResult {
		public int result;
		public String successMsg;
		public String errorMsg;
	}
}
