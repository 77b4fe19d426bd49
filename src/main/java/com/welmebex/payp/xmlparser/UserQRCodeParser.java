/*
 * Pull-parses a QR code user XML stream into a UserQRCode: an items start tag creates it, and the
 * rs, desc, userName, userId, userFlag and status elements set the matching fields from their
 * text.
 */
package com.welmebex.payp.xmlparser;

import com.welmebex.payp.domain.UserQRCode;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserQRCodeParser {

	public static UserQRCode parser(InputStream is , String charSet) throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is,charSet);
		int event = parser.getEventType();
		UserQRCode uqc = null;
		while(event!=XmlPullParser.END_DOCUMENT){
			switch(event){
				case XmlPullParser.START_TAG:
					if("items".equals(parser.getName())){
						uqc = new UserQRCode();
					}
					else if("rs".equals(parser.getName())){
						uqc.setRs(parser.nextText());
					}
					else if("desc".equals(parser.getName())){
						uqc.setDesc(parser.nextText());
					}
					else if("userName".equals(parser.getName())){
						uqc.setUserName(parser.nextText());
					}
					else if("userId".equals(parser.getName())){
						uqc.setUserId(parser.nextText());
					}
					else if("userFlag".equals(parser.getName())){
						uqc.setUserFlag(parser.nextText());
					}
					else if("status".equals(parser.getName())){
						uqc.setStatus(parser.nextText());
					}
					break;
			}
			event = parser.next();
		}
		// Null if the stream has no items tag; a later items tag replaces an earlier object and
		// drops the fields already set on it.
		return uqc;	
	}	
}
