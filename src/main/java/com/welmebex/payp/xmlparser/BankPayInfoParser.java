/*
 * Parses a bank payment reply into one BankPayInfo, matching element names in any case, and
 * returns null when no status element appears.
 */
package com.welmebex.payp.xmlparser;

import com.welmebex.payp.domain.BankPayInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BankPayInfoParser {

	public static BankPayInfo parser(InputStream is,String encoding) throws Exception{
		
		XmlPullParserFactory fty = XmlPullParserFactory.newInstance();
		XmlPullParser parser = fty.newPullParser();
		
		parser.setInput(is, encoding);
		
		int eventType = parser.getEventType();
		
		BankPayInfo info = null;
		
		while(eventType!=XmlPullParser.END_DOCUMENT){
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// The object is created on status, not on a root element. So statusdesc and
				// bankoid are kept only when they follow a status, and each new status element
				// drops the values gathered before it.
				if("status".equalsIgnoreCase(parser.getName())){
					info = new BankPayInfo();
					info.setStatus(parser.nextText());
				}else if("statusdesc".equalsIgnoreCase(parser.getName())){
					info.setStatusdesc(parser.nextText());
				}else if("bankoid".equalsIgnoreCase(parser.getName())){
					info.setBankoid(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				
				break;
			}
			eventType = parser.next();

		}
		
		
		return info;
		
	}
}
