/*
 * Logging contract implemented by ConsoleLog and used through the static Log facade.
 */
package mirevel.log;

/**
 * 日志接口，格式串中的%s依次以参数替换
 */
public interface ILog {
	void info(String format, Object... args);

	void error(String format, Object... args);

	void error(Throwable e, String format, Object... args);
}
