/*
 * Builds a Smack IQ packet whose query element names one user by a JID made from a numeric id.
 */
package com.l99.dovebox.business.chat.beans;

import org.jivesoftware.smack.packet.IQ;

public class QueryUserInfoIQ  extends IQ {
	
	public long longNo;

	public long getLongNo() {
		return longNo;
	}

	public void setLongNo(long longNo) {
		this.longNo = longNo;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<jid>"+longNo+"@im.example</jid>");
		return "<query xmlns='http://jabber.org/protocol/disco#user'>"+builder.toString()+"</query>";
	}

}
