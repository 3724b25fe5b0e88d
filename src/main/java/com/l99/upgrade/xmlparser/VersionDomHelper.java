/*
 * Reads a version list from an XML stream by loading the whole document into memory and walking
 * the child elements of each version element. Every version element found anywhere under the root
 * becomes one Version, built from the text of its code, name and upgrade children, in document
 * order. The result is null when no version element exists.
 */
package com.l99.upgrade.xmlparser;

import com.l99.upgrade.Version;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VersionDomHelper 
{
	public List<Version> parseVersions(InputStream dom) throws ParserConfigurationException, SAXException, IOException
	{
		List<Version> versions = null;
		
		int code = -1;
		String name = null;
		boolean upgrade = false;
		
		//DOM解析，整个文档都放在内存中。
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();//解析工厂
		//不解析外部实体
		try{
			// Turning these features off stops the parser from expanding external entities
			// declared in the input; a factory that rejects a feature throws, and parsing goes on
			// with its defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(ParserConfigurationException e){
			//解析器不支持这些特性
		}
		DocumentBuilder builder = factory.newDocumentBuilder();//解析器
		Document document = builder.parse(dom);//整个文档
		
		//取得根节点
		Element root = document.getDocumentElement();
		//返回所有的version节点
		NodeList items = root.getElementsByTagName("version");
		
		int n = items.getLength();
		if(n > 0){
			versions = new ArrayList<Version>(n);
			
			for(int i = 0; i < n; ++i){
				NodeList sub_nodes = ((Element)items.item(i)).getChildNodes();
				int m = sub_nodes.getLength();
				
				// Child nodes include the whitespace text between tags, so only element nodes are
				// examined.
				for(int j = 0; j < m; ++j){
					Node node = sub_nodes.item(j);
					//获取节点下的子元素
					if(node.getNodeType() == Node.ELEMENT_NODE){
						Element sub_node = (Element)node;
						// Each value is the first child's text; for example, <code>12</code> gives
						// 12, and parseBoolean gives true only for "true" in any letter case.
						if("code".equals(sub_node.getNodeName()))
							code = Integer.parseInt(sub_node.getFirstChild().getNodeValue());
						else if("name".equals(sub_node.getNodeName()))
							name = sub_node.getFirstChild().getNodeValue();
						else if("upgrade".equals(sub_node.getNodeName()))
							upgrade = Boolean.parseBoolean(sub_node.getFirstChild().getNodeValue());
					}
				}
				
				versions.add(new Version(code, name, upgrade));
			}
		}
		return versions;
	}
}
