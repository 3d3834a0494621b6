// A stand-in for the kd.bos platform: a log that writes one line to stderr.
package kd.bos.logging;

public class Log {
	private final String name;

	Log(String name) {
		this.name = name;
	}

	public void info(String message, Object... args) {
		write("INFO", message, args);
	}

	public void error(String message, Object... args) {
		write("ERROR", message, args);
	}

	private void write(String level, String message, Object[] args) {
		StringBuilder line = new StringBuilder(level).append(' ').append(name).append(": ");
		int from = 0;
		int at;
		for (Object arg : args) {
			if ((at = message.indexOf("{}", from)) < 0) {
				break;
			}
			line.append(message, from, at).append(arg);
			from = at + 2;
		}
		System.err.println(line.append(message.substring(from)));
	}
}
