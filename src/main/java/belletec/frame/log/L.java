/*
 * Appends log lines to a per-day text file named after the current date in "yyyy-MM-dd" format,
 * inside the folder from F.getPath("log"). Each entry is one line of time, level, tag and message
 * separated by three spaces, and the variant that takes a Throwable adds its stack trace below
 * that line. Any I/O error is printed and swallowed, so a logging call never throws to D.
 */
package belletec.frame.log;

import android.text.format.DateFormat;

import belletec.frame.file.F;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class L {

	public static void log(String level, String tag, String msg) {
		try {
			// A new file starts each day, e.g. "yyyy-MM-dd.txt" for today's date.
			File file = new File(F.getPath("log"), getToday() + ".txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			// Append mode keeps the lines written earlier that day.
			FileWriter fileWriter = new FileWriter(file, true);
			BufferedWriter writer = new BufferedWriter(fileWriter);
			// Produces a line such as "14:05:09   debug   belletec   hello".
			writer.write(getTime() + "   " + level + "   " + tag + "   " + msg);
			writer.newLine();
			writer.close();
			fileWriter.close();
		} catch (Exception ex) {
			// The failure is printed and dropped; the caller carries on.
			ex.printStackTrace();
		}
	}

	public static void log(String level, String tag, String msg, Throwable tr) {
		try {
			File file = new File(F.getPath("log"), getToday() + ".txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			FileWriter fileWriter = new FileWriter(file, true);
			BufferedWriter writer = new BufferedWriter(fileWriter);
			writer.write(getTime() + "   " + level + "   " + tag + "   " + msg);
			writer.newLine();
			// Writes the full stack trace as text after the message line.
			writer.write(getErrorInfo(tr));
			writer.newLine();
			writer.close();
			fileWriter.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static String getToday() {
		return DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
	}

	private static String getTime() {
		// "kk" gives hours on a 24-hour clock.
		return DateFormat.format("kk:mm:ss", System.currentTimeMillis()).toString();
	}

	private static String getErrorInfo(Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		// The trim removes the trailing line break, so the newLine that follows leaves no blank
		// line.
		return writer.toString().trim();
	}

}
