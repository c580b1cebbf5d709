/*
 * Plays the platform's role for the interceptor. It builds the interceptor and sets its logger and
 * locator fields directly, turns on verification only when a certificate is given, then calls init
 * and attaches the target. Finally it pushes a mock request whose body is the supplied stream and
 * invokes call. main uses the same path and prints the resulting TXNCOD and top XML.
 */
package mirevel.httpServ;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import javax.servlet.ServletInputStream;

import org.springframework.mock.web.DelegatingServletInputStream;
import org.springframework.mock.web.MockHttpServletRequest;

import mirevel.context.Context;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Xml;
import mirevel.log.ConsoleLog;
import mirevel.util.ResourceLocator;

/**
 * 通知示例：代替平台创建、注入、启动并调用拦截器
 * 参数：请求体文件 [证书文件]
 */
public class NotifyExample {
	public static void main(String[] args) throws Exception {
		// The first argument is the body file; the optional second argument names the certificate.
		run(new FileInputStream(args[0]), args.length > 1 ? args[1] : null, () -> {
			System.out.println("TXNCOD: " + Etf.getChildValue("TXNCOD"));
			System.out.println("XML: " + Xml.peek());
			return null;
		});
	}

	/**
	 * certFile为null时不验签
	 */
	static void run(InputStream body, String certFile, Callable<?> target) throws Exception {
		DecodeAndVerifyInteceptor interceptor = new DecodeAndVerifyInteceptor();
		interceptor.logger = new ConsoleLog();
		interceptor.loc = new ResourceLocator();
		// Settings are applied before init, following the inject-then-@Init order the platform
		// uses.
		if (certFile != null) {
			interceptor.setIsVerify("1");
			interceptor.setCertFile(certFile);
		}
		interceptor.init();
		interceptor.setTarget(target);
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/notify") {
			@Override
			public ServletInputStream getInputStream() {
				// Serves the caller's stream as the request body, so tests can supply bodies that
				// arrive in parts.
				return new DelegatingServletInputStream(body);
			}
		};
		// The request is never popped, and peekInstance returns the newest match, so each run's
		// request shadows earlier ones on this thread.
		Context.pushInstance(request);
		interceptor.call();
	}
}
