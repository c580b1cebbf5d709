/*
 * Per-thread stack of XML strings; begin must run on a thread before push or peek, and it discards
 * any earlier stack.
 */
package mirevel.engine.context;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 本线程报文栈
 */
public class Xml {
	private static final ThreadLocal<Deque<String>> STACK = new ThreadLocal<>();

	public static void begin() {
		STACK.set(new ArrayDeque<>());
	}

	public static void push(String xml) {
		STACK.get().push(xml);
	}

	public static String peek() {
		return STACK.get().peek();
	}
}
