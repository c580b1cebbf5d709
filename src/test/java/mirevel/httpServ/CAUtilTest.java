/*
 * Checks that CAUtil can load a certificate either from a PKCS12 store or from an X.509 file, then
 * verify signatures made with test.p12's private key. Both tests share the same signing and
 * assertion steps, and sign is also reused by the interceptor tests.
 */
package mirevel.httpServ;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

import mirevel.util.ResourceLocator;

/**
 * CAUtil载入证书及验签测试
 */
public class CAUtilTest {
	private static final ResourceLocator LOC = new ResourceLocator();

	/**
	 * 以test.p12的私钥签名，返回BASE64
	 */
	static String sign(byte[] data) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Loaded through ResourceLocator, so a class-path copy is preferred.
		store.load(LOC.getResourceAsStream("test.p12"), "123456".toCharArray());
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign((PrivateKey) store.getKey("test", "123456".toCharArray()));
		sig.update(data);
		return Base64.toBase64String(sig.sign());
	}

	private static void assertVerifies() throws Exception {
		String sign = sign("<business/>".getBytes());
		// verify receives the data and the signature, both BASE64-encoded.
		assertTrue(CAUtil.verify(Base64.toBase64String("<business/>".getBytes()), sign));
		// A single added space changes the bytes, so the same signature must be rejected.
		assertFalse(CAUtil.verify(Base64.toBase64String("<business />".getBytes()), sign));
	}

	@Test
	public void verifiesWithPkcs12Certificate() throws Exception {
		CAUtil.loadCertificate(LOC, "test.p12", "123456");
		assertVerifies();
	}

	@Test
	public void verifiesWithX509Certificate() throws Exception {
		// Given as a project-relative path, so ResourceLocator falls back to opening it as a file.
		CAUtil.loadCertificate(LOC, "src/test/resources/test.cer");
		assertVerifies();
	}
}
