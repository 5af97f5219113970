/*
 * Reads request parameters from an XML request body. The body is parsed with the JDK DOM parser
 * and converted to a dom4j tree, and each requested key takes the trimmed text of the root's child
 * element with the same name. Read and parse errors are logged and rethrown as BaseException.
 * getParams returns null, so only getParamsByKeys yields values.
 */
package com.fenrito.dynamicservice.parse.impl;

import com.fenrito.dynamicservice.exceptions.BaseException;
import com.fenrito.dynamicservice.parse.IRequestParamsParse;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.io.DOMReader;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML报文类型请求参数获取
 * 
 */
public class XmlRequestParamParseImpl implements IRequestParamsParse {

	private Logger logger = Logger.getLogger(this.getClass());

	public Map<String, Object> getParamsByKeys(HttpServletRequest request, List<String> lstKeys) {
		Map<String, Object> params = new HashMap<String, Object>();
		// A null key list returns an empty map and leaves the body unread.
		if (null == lstKeys) {
			return params;
		}
		try {
			InputStream inStream = request.getInputStream();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE声明，防止外部实体注入
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document orgDoc = db.parse(inStream);
			DOMReader domReader = new DOMReader();
			org.dom4j.Document domrjDoc = domReader.read(orgDoc);
			Element root = domrjDoc.getRootElement();
			// Only direct children of the root are matched, and a key with no such child maps to
			// null. For example, the body <req><orgid> 12 </orgid></req> with keys [orgid, name]
			// gives {orgid=12, name=null}.
			for (String key : lstKeys) {
				params.put(key, root.elementTextTrim(key));
			}
		} catch (IOException e) {
			// Read and parse failures are logged and rethrown, so the caller answers with an error.
			logger.error("获取请求参数io异常", e);
			throw new BaseException("获取请求参数io异常", e);
		} catch (ParserConfigurationException e) {
			logger.error("获取请求参数xml解析异常", e);
			throw new BaseException("获取请求参数xml解析异常", e);
		} catch (SAXException e) {
			logger.error("获取请求参数xml解析异常", e);
			throw new BaseException("获取请求参数xml解析异常", e);
		}
		return params;
	}

	public Map<String, Object> getParams(HttpServletRequest request) {
		return null;
	}

}
