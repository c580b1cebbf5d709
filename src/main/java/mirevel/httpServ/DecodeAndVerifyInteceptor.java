/*
 * Reads the raw form-encoded request body and pulls out its xml and sign fields. When isVerify is
 * "1", it checks the signature against the certificate that init loaded into CAUtil. The xml field
 * is then Base64-decoded as GBK text, and the root's code attribute is stored as TXNCOD. The
 * message is rebuilt through XMLConvertor and pushed onto the Xml context before target is called.
 * Because CAUtil keeps the certificate in shared static state, init must run with certFile set
 * before call whenever verification is on.
 */
package mirevel.httpServ;

import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.Streams;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import mirevel.annotations.Init;
import mirevel.context.Context;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.engine.context.Xml;
import mirevel.httpClient.XMLConvertor;
import mirevel.interceptor.Interceptor;
import mirevel.log.ILog;
import mirevel.util.ResourceLocator;

/**
 * Base64解码及验签规则拦截器
 * 
 * 注：
 * isVerify为"1"时，初始化时载入certFile证书并对请求验签
 *
 */
public class DecodeAndVerifyInteceptor implements Interceptor {
	/**
	 * The next step in the chain; it is invoked only after decoding and any enabled verification
	 * succeed, and its result is discarded because call returns null.
	 */
	private Callable target;
	/**
	 * Only the exact string "1" enables certificate loading and verification; any other value
	 * skips both.
	 */
	private String isVerify = "0";
	private String certFile;
	
	@Inject
	ILog logger;
	@Inject
	ResourceLocator loc;
	
	public String getIsVerify() {
		return isVerify;
	}

	public void setIsVerify(String isVerify) {
		this.isVerify = isVerify;
	}

	public String getCertFile() {
		return certFile;
	}

	public void setCertFile(String certFile) {
		this.certFile = certFile;
	}

	public void setTarget(Callable target) {
		this.target = target;
	}

	@Override
	public Object call() throws Exception {
		HttpServletRequest request = (HttpServletRequest) Context.peekInstance(HttpServletRequest.class);
		InputStream in = request.getInputStream();
		String url = request.getRequestURI();
		PushbackInputStream pushInput = new PushbackInputStream(in,1);
		// Reads the whole body into memory; the String conversions below use the platform default
		// charset.
		byte[] inbyte = Streams.readAll(pushInput);
		int len = inbyte.length;
		logger.info("req URL："+url);
		logger.info("req data："+new String(inbyte)+"; len:"+len);
		String reqData = new String(inbyte);
		// Only %3D is decoded across the whole body, turning Base64 padding back into "=" before
		// splitting. Other escapes are handled per field below.
		reqData = reqData.replaceAll("%3D", "=");
		logger.info("请求数据 reqData: "+reqData);
		String[] valuePair = reqData.split("&");
		String xml = null;
		String sign=null;
		// Pairs are matched by prefix, and a later match overwrites an earlier one;
		// "xml=QUJD&sign=U0lH" yields xml "QUJD" and sign "U0lH".
		for (String str : valuePair) {
			if(str.startsWith("xml")){
				xml = str.substring(str.indexOf("xml=")+"xml=".length());
			}
            if(str.startsWith("sign")){
            	sign = str.substring(str.indexOf("sign=")+"sign=".length());
			}
		}
		// Restores "+", "&" and "/" that form encoding escaped, so the Base64 text decodes as
		// sent.
		xml = xml.replaceAll("%2B", "\\+").replaceAll("%26", "&").replaceAll("%2F", "/");
		logger.info("接收到的参数 base64编码 后xml:[%s]" ,xml);
		logger.info("接收到的参数 sign:[%s]" ,sign);
		boolean flag = true;
		
		if(isVerify.equals("1")){
			// Only "+" and "/" are restored in the signature; CAUtil decodes both fields from
			// Base64 before checking.
			flag = CAUtil.verify(xml, sign.replaceAll("%2B", "+").replaceAll("%2F", "/"));
			if(flag){
				Log.info("验签成功" );
			}else{
				logger.error("验签失败");
				throw new Exception("验签失败");
			}
		}
		// Decoding happens after verification, so the signature was checked over these same bytes,
		// which are then read as GBK text.
		xml = new String(Base64.decode(xml.getBytes()), "GBK");
		Log.info("接收到的参数 base64解码 后xml:[%s]" ,xml);
		
		// 解析请求报文时不加载外部实体和外部DTD
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = reader.read(new StringReader(xml));
		Element root = doc.getRootElement();
		// The root's code attribute becomes the transaction code in Etf and is also put into the
		// converted map under "code".
		String code = root.attributeValue("code");
		Etf.setChildValue("TXNCOD", code);
		Map outMap = XMLConvertor.xml2Map(xml);
		outMap.put("code",code);
		
		xml =  XMLConvertor.mapToXml2(outMap);
		logger.info("转换成TDS平台解析的XML报文：[%s]" ,xml);
		// begin precedes push so that the target reads this converted message from the Xml
		// context.
		Xml.begin();
		Xml.push(xml);	
		
		target.call();
		
		return null;
	}
	
	@Init
	public void init() {
		try {
			if (isVerify.equals("1")) {
				// Loads the certificate into CAUtil's shared field; any failure is only logged,
				// and the interceptor is still created.
				CAUtil.loadCertificate(loc, certFile);
                logger.info("加载证书文件[%s]成功",certFile);
            }
		} catch (Exception e) {
			logger.error(e,"初始化证书异常");
		}
	}
	
	/**
	 * Runs the same field extraction and decoding on a fixed sample body, without verification,
	 * and prints the decoded XML.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException{
		String reqData = "xml=PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iVVRGLTgiPz48YnVzaW5lc3MgY29kZT0iMjcyMDAwIj48Z3JvdXA%2BPGRhdGEgbmFtZT0iTm90aWZ5VHlwIiB2YWx1ZT0iMCIvPjxkYXRhIG5hbWU9Im1lck9yZGVyQW10IiB2YWx1ZT0iMC4wMSIvPjxkYXRhIG5hbWU9IkFjdERhdCIgdmFsdWU9IjIwMTIxMDIwIi8%2BPGRhdGEgbmFtZT0ibWVyT3JkZXJTdGF0dXMiIHZhbHVlPSIwMCIvPjxkYXRhIG5hbWU9InBheU9yZE5vIiB2YWx1ZT0iMjAxMjEwMjAwMDAxMjUwNzQxIi8%2BPGRhdGEgbmFtZT0ibWVyTm8iIHZhbHVlPSIwMDAzMzEyNiIvPjxkYXRhIG5hbWU9Im1lck9yZGVySWQiIHZhbHVlPSJQMDEyMTAyMDAwMDAwMDI3Ii8%2BPC9ncm91cD48L2J1c2luZXNzPg%3D%3D&sign=ThgUtI3BhYD6FYROsNx4W2iDtB3a55gcUt8towPxW7TMwOGU1b4dg48z4X7UCDzOfAmbyeUTOwuU7WLIu9n0PbMHVIH%2BwoZNiu7uBXls%2FPA0WL9tVOSUSrFIo7n79nlozWKxigvb19KM9l0KOpt64bKCW7JJYgkB2bodcbY3w5uhOPyhiCe%2Fq0QpemJDN5YN03Vn3L4R0DE3nXGqPLPSWK1bR7%2F7gzx6pWfc9yKcBqIg%2FRq33gHunPNJo5Z4XPTiL9Kt%2BrPwUUXre34czTxNuAQoZWefodBnHuiZCCuLhEwgCGJKFelsur6tiCBgWNl4kvygDUC4zUF00pQRreBQ7Q%3D%3D";
		reqData = reqData.replaceAll("%3D", "=");
		String[] valuePair = reqData.split("&");
		String xml = null;
		String sign=null;
		for (String str : valuePair) {
			if(str.startsWith("xml")){
				xml = str.substring(str.indexOf("xml=")+"xml=".length());
			}
            if(str.startsWith("sign")){
            	sign = str.substring(str.indexOf("sign=")+"sign=".length());
			}
		}
		xml = xml.replaceAll("%2B", "\\+").replaceAll("%26", "&");
		xml = new String(Base64.decode(xml.getBytes()), "GBK");
		System.out.println("xml: "+xml);
	}
}
