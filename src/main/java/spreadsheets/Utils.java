package spreadsheets;

import java.net.URL;

/**
 * Helpers for the spreadsheet side: label checks, progress messages and the schema resource.
 */
public class Utils {

	/**
	 * While true, appendProgressMessage collects messages for getProgressMessage.
	 */
	public static boolean ProgressListener = false;

	private static StringBuffer progressMessage = new StringBuffer();

	/**
	 * Spreadsheet sheet and region names may hold only letters, digits, '_' and '.'.
	 */
	public static boolean checkValidExcelLabel(String label) {
		return label.matches("[\\p{L}\\p{N}_.]*");
	}

	/**
	 * Every character not allowed in a label becomes '_', so "Part 1: a$" gives "Part_1__a_".
	 */
	public static String makeValidExcelLabel(String label) {
		return label.replaceAll("[^\\p{L}\\p{N}_.]", "_");
	}

	public static void appendProgressMessage(String message) {
		if (ProgressListener)
			progressMessage.append(message).append("<br>");
	}

	public static String getProgressMessage() {
		return progressMessage.toString();
	}

	public static void clearProgressMessage() {
		progressMessage.setLength(0);
	}

	/**
	 * The named schema resource at the top of the class path, or null when absent.
	 */
	public URL getMarkingSchemaFile(String name) {
		return Utils.class.getResource("/" + name);
	}
}
