package mirevel.interceptor;

import java.util.concurrent.Callable;

/**
 * 拦截器：由平台调用，处理后交给下一环节
 */
public interface Interceptor extends Callable<Object> {
}
