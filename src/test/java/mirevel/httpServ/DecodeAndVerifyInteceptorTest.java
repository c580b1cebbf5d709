/*
 * Drives DecodeAndVerifyInteceptor through NotifyExample with a form body carrying BASE64 XML and
 * an optional signature. It checks whether the target is invoked, that the business code lands in
 * Etf as TXNCOD, and that the converted ROOT XML sits on top of the Xml stack.
 */
package mirevel.httpServ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.net.URLEncoder;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

import mirevel.engine.context.Etf;
import mirevel.engine.context.Xml;

/**
 * 拦截器验签、转换及示例解码测试
 */
public class DecodeAndVerifyInteceptorTest {
	/**
	 * The value contains "?>" to check that it survives parsing and is escaped on output.
	 */
	private static final byte[] XML = "<?xml version=\"1.0\"?><business code=\"272000\"><group><data name=\"payOrdNo\" value=\"P0?>\"/></group></business>".getBytes();
	private boolean called;

	private byte[] body(String sign) throws Exception {
		// BASE64 can contain +, / and =, which would be altered by form decoding unless
		// URL-encoded.
		String body = "xml=" + URLEncoder.encode(Base64.toBase64String(XML), "UTF-8");
		return (sign == null ? body : body + "&sign=" + URLEncoder.encode(sign, "UTF-8")).getBytes();
	}

	private void run(byte[] body, String certFile) throws Exception {
		called = false;
		NotifyExample.run(new ByteArrayInputStream(body), certFile, () -> called = true);
	}

	@Test
	public void signedBodyReachesTarget() throws Exception {
		run(body(CAUtilTest.sign(XML)), "test.cer");
		assertTrue(called);
		assertEquals("272000", Etf.getChildValue("TXNCOD"));
		// The data element's value comes first and the code attribute is appended after it; ">"
		// appears escaped as &gt;.
		assertTrue(Xml.peek().contains("<ROOT><payOrdNo>P0?&gt;</payOrdNo><code>272000</code></ROOT>"));
	}

	@Test
	public void wrongSignatureIsRefused() throws Exception {
		try {
			// The signature covers different bytes than the message, so the call must fail with
			// the refusal message and never reach the target.
			run(body(CAUtilTest.sign("<business/>".getBytes())), "test.cer");
			fail();
		} catch (Exception e) {
			assertEquals("验签失败", e.getMessage());
		}
		assertFalse(called);
	}

	@Test
	public void unverifiedBodyNeedsNoSign() throws Exception {
		// A null certificate leaves verification off, so no sign parameter is needed.
		run(body(null), null);
		assertTrue(called);
	}

	@Test
	public void bodyArrivingInPartsIsReadWhole() throws Exception {
		byte[] body = body(null);
		// The first stream ends after 9 bytes, so a single read returns only part of the body; the
		// assertion shows the rest was still read.
		NotifyExample.run(new SequenceInputStream(new ByteArrayInputStream(body, 0, 9), new ByteArrayInputStream(body, 9, body.length - 9)), null, () -> null);
		assertTrue(Xml.peek().contains("<code>272000</code>"));
	}

	@Test
	public void mainPrintsDecodedSample() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured to inspect main's output and is restored in finally so later
		// tests print normally.
		System.setOut(new PrintStream(printed));
		try {
			DecodeAndVerifyInteceptor.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("<business code=\"272000\">"));
	}
}
