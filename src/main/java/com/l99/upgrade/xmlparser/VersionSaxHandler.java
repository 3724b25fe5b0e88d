/*
 * A SAX callback handler that builds the version list while a parser streams the document.
 * startElement clears the text buffer and records which element is open. characters collects text
 * only while code, name or upgrade is open, and endElement turns that text into the matching
 * field, adds a Version at each version end tag, then resets the state. getVersions gives the list
 * only after the parse is done; it is null if no versions element started.
 */
package com.l99.upgrade.xmlparser;

import com.l99.upgrade.Version;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VersionSaxHandler extends DefaultHandler
{
	/**
	 * The state values only need to differ; STATE_INVALID means no element whose text is kept is
	 * open.
	 */
	private final int STATE_INVALID = -1;
	private final int STATE_VERSIONS = 0;
	private final int STATE_VERSION = 1;
	private final int STATE_CODE = 2;
	private final int STATE_NAME = 3;
	private final int STATE_UPGRADE = 4;
	
	private int state = STATE_INVALID;	
	private int code;
	private String name;
	private boolean upgrade;
	
	private List<Version> versions = null;
	private final StringBuilder textBuffer = new StringBuilder();
	
	public VersionSaxHandler(){
		
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	/**
	 * Matching uses localName, which SAX fills in when the parser is namespace aware.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		// Clearing at each start tag keeps the text of one value element from joining the next
		// one.
		textBuffer.setLength(0);
		if("versions".equals(localName)){
			versions = new ArrayList<Version>();
			state = STATE_VERSIONS;
		}
		else if("version".equals(localName)){
			state = STATE_VERSION;
		}
		else if("code".equals(localName)){
			state = STATE_CODE;
		}
		else if("name".equals(localName)){
			state = STATE_NAME;
		}
		else if("upgrade".equals(localName)){
			state = STATE_UPGRADE;
		}
		else{
			super.startElement(uri, localName, qName, attributes);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{		
		// A parser may split one text node over several calls, so the chunks are collected and
		// parsed at the end tag.
		String str = new String(ch, start, length);
		switch(state){
		case STATE_VERSIONS:
			break;
			
		case STATE_VERSION:
			break;
			
		case STATE_CODE:
			textBuffer.append(str);
			break;
			
		case STATE_NAME:
			textBuffer.append(str);
			break;
			
		case STATE_UPGRADE:
			textBuffer.append(str);
			break;
			
		default:
			super.characters(ch, start, length);
			break;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		super.endElement(uri, localName, qName);
		
		// An empty buffer, as at a version or versions end tag, leaves the fields as they are; for
		// example, <code>7</code> sets code to 7.
		if(textBuffer.length() > 0){
			switch(state){
			case STATE_CODE:
				code = Integer.parseInt(textBuffer.toString());
				break;
			case STATE_NAME:
				name = textBuffer.toString();
				break;
			case STATE_UPGRADE:
				upgrade = Boolean.parseBoolean(textBuffer.toString());
				break;
			default:
				break;
			}
		}
		
		if("versions".equals(localName)){
			
		}
		else if("version".equals(localName)){
			versions.add(new Version(code, name, upgrade));
		}
		else if("code".equals(localName)){
			
		}
		else if("name".equals(localName)){
			
		}
		else if("upgrade".equals(localName)){
			
		}
		else
			super.endElement(uri, localName, qName);
		
		// After this reset, whitespace between a closing tag and the next start tag goes to the
		// default branch of characters and is not buffered.
		state = STATE_INVALID;
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	public List<Version> getVersions(){ return versions; }
}
