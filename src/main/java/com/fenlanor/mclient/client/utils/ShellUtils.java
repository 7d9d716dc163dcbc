/*
 * Starts a sh or su process and writes the command, followed by exit, to its standard input. It
 * then reads standard output and then standard error to the end, and returns the exit code with
 * both texts as a CommandResult. Any failure becomes a result of -1 rather than an exception.
 */
package com.fenlanor.mclient.client.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs one shell command (as root through "su" when asked) and collects its output.
 */
public class ShellUtils {

    public static class CommandResult {
        /** exit code, -1 when the command could not be run */
        public int result;
        /** standard output, lines joined with "\n" */
        public String successMsg;
        /**
         * Standard error, joined the same way; on failure it holds the exception's message
         * instead.
         */
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    public static CommandResult execCmd(String command, boolean isRoot) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // The trailing exit makes the shell end after the command, so both reads below reach
            // the end of their stream and waitFor can return.
            os.write((command + "\nexit\n").getBytes());
            os.flush();
            String out = read(process.getInputStream());
            String err = read(process.getErrorStream());
            // Both streams are drained before waitFor, so the exit code is taken after the shell
            // has closed its output.
            return new CommandResult(process.waitFor(), out, err);
        } catch (Exception e) {
            return new CommandResult(-1, "", "" + e.getMessage());
        } finally {
            if (process != null) {
                // Runs on both the success and the failure path, so the shell process is destroyed
                // once the result is built.
                process.destroy();
            }
        }
    }

    private static String read(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            // Newlines go only between lines, so output "a\nb\n" comes back as "a\nb", without a
            // trailing newline.
            sb.append(sb.length() > 0 ? "\n" : "").append(line);
        }
        return sb.toString();
    }
}
