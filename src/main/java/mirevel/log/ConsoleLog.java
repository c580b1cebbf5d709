/*
 * Writes log lines to the console, with info going to standard output and errors to standard
 * error, after expanding %s placeholders.
 */
package mirevel.log;

/**
 * 控制台日志：info写标准输出，error写标准错误
 */
public class ConsoleLog implements ILog {
	@Override
	public void info(String format, Object... args) {
		System.out.println(format(format, args));
	}

	@Override
	public void error(String format, Object... args) {
		System.err.println(format(format, args));
	}

	@Override
	public void error(Throwable e, String format, Object... args) {
		error(format, args);
		// The message is printed first, followed by the stack trace, both on the error stream.
		e.printStackTrace();
	}

	/**
	 * 只依次替换%s，其余%原样输出
	 */
	private static String format(String format, Object[] args) {
		StringBuilder sb = new StringBuilder();
		int from = 0, i = 0;
		// Stops when either the arguments or the %s markers run out. For example, "a%sb%s" with
		// ("x") gives "axb%s", and extra arguments are dropped.
		for (int at; i < args.length && (at = format.indexOf("%s", from)) >= 0; from = at + 2) {
			sb.append(format, from, at).append(args[i++]);
		}
		return sb.append(format.substring(from)).toString();
	}
}
