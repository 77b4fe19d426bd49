/*
 * Pull-parses a user lookup XML stream into a UserInfoByName, which an items start tag creates and
 * the text of the rs, desc and trueName elements fills.
 */
package com.welmebex.payp.xmlparser;

import com.welmebex.payp.domain.UserInfoByName;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserInfoByNameParser {

	public static UserInfoByName parser(InputStream is , String charSet) throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is,charSet);
		int event = parser.getEventType();
		UserInfoByName info = null;
		while(event!=XmlPullParser.END_DOCUMENT){
			switch(event){
				case XmlPullParser.START_TAG:
					if("items".equals(parser.getName())){
						info = new UserInfoByName();
					}
					
					else if("rs".equalsIgnoreCase(parser.getName())){
						info.setRs(parser.nextText());
					}
					else if("desc".equalsIgnoreCase(parser.getName())){
						info.setDesc(parser.nextText());
					}
					else if("trueName".equalsIgnoreCase(parser.getName())){
						info.setTrueName(parser.nextText());
					}
					break;
			}
			event = parser.next();
		}
		// Null when no items tag appeared; with several, the object from the last one is returned.
		return info;	
	}	
}
