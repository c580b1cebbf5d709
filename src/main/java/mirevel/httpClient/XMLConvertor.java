/*
 * Converts between XML messages and flat maps. xml2Map parses the text, then collect walks the
 * tree depth-first from the root and gathers name/value attribute pairs in document order.
 * mapToXml2 goes the other way and builds one ROOT child per map entry.
 */
package mirevel.httpClient;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * XML报文与Map互转
 */
public class XMLConvertor {
	/**
	 * 按文档顺序取出所有带name属性元素的name与value
	 */
	public static Map<String, String> xml2Map(String xml) throws Exception {
		// 解析请求报文时不加载外部实体和外部DTD
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// LinkedHashMap keeps first-seen order; a repeated name replaces the value but keeps its
		// original position.
		Map<String, String> map = new LinkedHashMap<>();
		collect(reader.read(new StringReader(xml)).getRootElement(), map);
		return map;
	}

	private static void collect(Element e, Map<String, String> map) {
		// Elements without a value attribute map their name to null. The parent is recorded before
		// its children, which gives document order.
		if (e.attribute("name") != null) {
			map.put(e.attributeValue("name"), e.attributeValue("value"));
		}
		for (Element child : e.elements()) {
			collect(child, map);
		}
	}

	/**
	 * 转换成平台XML：ROOT下每项一个元素，键为元素名，值为文本
	 */
	public static String mapToXml2(Map<?, ?> map) {
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement("ROOT");
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			// Keys must be legal element names; a null value becomes the text "null", and dom4j
			// escapes special characters in the text.
			root.addElement(String.valueOf(entry.getKey())).setText(String.valueOf(entry.getValue()));
		}
		return doc.asXML();
	}
}
