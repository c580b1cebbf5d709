/*
 * Static logging entry point that delegates every call to one shared ConsoleLog.
 */
package mirevel.engine.context;

import mirevel.log.ConsoleLog;
import mirevel.log.ILog;

/**
 * 平台静态日志
 */
public class Log {
	private static final ILog LOG = new ConsoleLog();

	public static void info(String format, Object... args) {
		LOG.info(format, args);
	}
}
