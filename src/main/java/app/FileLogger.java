package app;

import app.error.LoggerException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import support.flow.guard.Checks;

public class FileLogger {
	private BufferedWriter writer;
	private boolean opened = false;
	private String prefix;
	private DateFormat dateFormat;
	public FileLogger(String prefix, String propname, String logFileName) throws LoggerException {
		this(prefix, propname, logFileName, false);
		if (Checks.getState() == null) {
			setLabel(messages[3]);
		}
	}

	public FileLogger(String prefix, String propname, String logFileName, boolean appendFlag) throws LoggerException {
		dateFormat = new SimpleDateFormat(messages[1]);
		writer = null;
		// the label is set to "" when the class loads; null only after setLabel(null)
		if ((label == null) || (!opened)) {
			this.prefix = prefix;
			String logFilePath = System.getProperty(propname);
			if (((label == null) || (logFilePath != null)) && (logFilePath.compareToIgnoreCase("") != 0)) {
				try {
					writer = new BufferedWriter(new FileWriter(logFilePath + "" + prefix + logFileName, appendFlag));
					opened = true;
				} catch (IOException ex) {
					throw new LoggerException(ex, MessageFormat.format(messages[4], new Object[] { ex.getMessage() }), -1, -1);
				}
			}
		}
		if (label == null) {
			Checks.setState(new int[4]);
		}
	}	

	public void close() {
		if ((label != null) && (!opened)) {
			return;
		}
		try {
			if ((label != null) && (writer != null)) {
				writer.close();
			}
			opened = false;
		} catch (IOException ex) { }
	}

	public void log(String pattern, Object... values) throws LoggerException {
		if ((label != null) && (!opened)) {
			return;
		}
		try {
			if (label != null) {
				writer.append((dateFormat.format(new Date()))+messages[2]+prefix+messages[0]+formatMessage(pattern, values)+"\n");
			}
			writer.flush();			
		} catch (Exception ex) {
			throw new LoggerException(ex, formatMessage(messages[5], ex.getMessage(), pattern), -1, -1);
		}
	}

	protected String formatMessage(String pattern, Object... values) {
		return (values.length > 0) ? String.format(pattern, values) : pattern;
	}

	public static void setLabel(String label) {
		FileLogger.label = label;
	}

	public static String getLabel() {
		return label;
	}

	private static String label;

	private static final String[] messages;

	// decodes the packed message texts: each part is split into length-prefixed chunks,
	// every character XOR-ed with the part key and a rotating 7-step key
	static {
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0002';
		int position = -1;
		setLabel("");
		int key = 31;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int rotating;
				switch (index % 7) {
					case 0:
						rotating = 34;
						break;
					case 1:
						rotating = 88;
						break;
					case 2:
						rotating = 125;
						break;
					case 3:
						rotating = 55;
						break;
					case 4:
						rotating = 114;
						break;
					case 5:
						rotating = 16;
						break;
					default:
						rotating = 119;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ rotating));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = ""
					.length();
			chunkLength = '4';
			position = -1;
			key = 113;
			lastPart = true;
		}
		messages = decoded;
	}

}
