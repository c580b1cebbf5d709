/*
 * Loads one X.509 certificate into a static field shared by every caller and checks SHA1withRSA
 * signatures against it. One of the two loadCertificate overloads must run before verify, because
 * verify uses whichever certificate was loaded last. A later load replaces that certificate for
 * all callers. The String verify Base64-decodes the data and leaves decoding of the signature to
 * the byte-array verify.
 */
package mirevel.httpServ;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

import mirevel.util.ResourceLocator;

/**
 * CA证书验签工具类  
 * 证书可从PKCS12文件或X.509证书文件载入
 *
 */
public class CAUtil {
	/**
	 * Written by both loadCertificate overloads and read by verify; it stays null until a load
	 * succeeds.
	 */
	private static X509Certificate certificate;
	static{
		// init Bouncycastle
		Security.addProvider(new BouncyCastleProvider());
	}
	/**
	 * 载入证书
	 * @param loc 资源定位器
	 * @param pfx 证书文件名
	 * @param password 证书密码
	 * @return 第一个别名对应的证书，没有别名时返回null
	 * @throws Exception
	 */
	public static X509Certificate loadCertificate( ResourceLocator loc , String pfx ,String password )throws Exception{
		 
		  // "BC" names the Bouncy Castle provider registered in the static block, which runs when
		  // the class loads, before this method can be called.
		  KeyStore store = KeyStore.getInstance("PKCS12", "BC");  
          InputStream is = loc.getResourceAsStream(pfx);                
          try {
              store.load(is, password.toCharArray()); 
          } finally {
              is.close();
          }
          String keyAlias = null;
          Enumeration<String> e = store.aliases();
          // Only the first alias the keystore enumerates is used; when there are none, null is
          // returned and the previously stored certificate is kept.
          if (e.hasMoreElements()) {
              keyAlias = e.nextElement();
              certificate	=	(X509Certificate) store.getCertificate(keyAlias);
              return certificate;
          }
          return null;
	}
	public static X509Certificate loadCertificate(ResourceLocator loc ,String pem )throws Exception{
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		InputStream is = loc.getResourceAsStream(pem);
		try {
			// Reads a single certificate from the stream and stores it for later verify calls.
			certificate	=	(X509Certificate) factory.generateCertificate(is);
		} finally {
			is.close();
		}
		return certificate;
	}
	/**
	 * 验签
	 * 
	 * @param data
	 *            签名完成的原文数据
	 * @param signData
	 *            要验证的签名结果(BASE64)
	 * @throws Exception
	 * @return true 验证通过,false 验证未通过
	 */
	public static boolean verify(byte[] data, byte[] signData)throws Exception {
		Signature sig = Signature.getInstance("SHA1WithRSA");
		sig.initVerify(certificate);
		sig.update(data);
		// signData is Base64 text and is decoded here, while data is checked exactly as given.
		byte[] b = Base64.decode(signData);
		try{
			return sig.verify(b);
		}catch(SignatureException e){
			// A malformed signature is reported as a failed check instead of an exception.
			return false;
		}
	}
	
	public static boolean verify(String xml, String sign)throws Exception{
		try{
			// The signed bytes are the Base64-decoded xml, so "YWJj" is checked as the bytes
			// "abc"; the signature text is passed on still encoded.
			return verify(Base64.decode(xml.getBytes()), sign.getBytes());
		}catch(Exception e1){
			throw new Exception(e1);
		}
	}
}
