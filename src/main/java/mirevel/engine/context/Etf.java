/*
 * Holds per-thread transaction values by name; setting an existing name overwrites it, and unknown
 * names read as null.
 */
package mirevel.engine.context;

import java.util.HashMap;
import java.util.Map;

/**
 * 本线程交易数据
 */
public class Etf {
	private static final ThreadLocal<Map<String, String>> VALUES = ThreadLocal.withInitial(HashMap::new);

	public static void setChildValue(String name, String value) {
		VALUES.get().put(name, value);
	}

	public static String getChildValue(String name) {
		return VALUES.get().get(name);
	}
}
