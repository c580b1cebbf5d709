/*
 * Keeps a per-thread stack of objects so code can look up the most recently pushed instance of a
 * given type.
 */
package mirevel.context;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 线程上下文：按类型查找本线程最内层压入的实例
 */
public class Context {
	private static final ThreadLocal<Deque<Object>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

	public static void pushInstance(Object instance) {
		STACK.get().push(instance);
	}

	public static Object peekInstance(Class<?> type) {
		// push inserts at the head, so iteration finds the newest match first; returns null when
		// nothing matches.
		for (Object instance : STACK.get()) {
			if (type.isInstance(instance)) {
				return instance;
			}
		}
		return null;
	}
}
