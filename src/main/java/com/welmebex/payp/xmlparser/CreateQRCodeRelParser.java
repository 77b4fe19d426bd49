/*
 * Parses a QR-code creation reply into one CreateQRCodeRel and returns it, or null when the
 * document has no items element.
 */
package com.welmebex.payp.xmlparser;

import com.welmebex.payp.domain.CreateQRCodeRel;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CreateQRCodeRelParser {

	public static CreateQRCodeRel parser(InputStream is,String encoding) throws Exception{
		
		XmlPullParserFactory fty = XmlPullParserFactory.newInstance();
		XmlPullParser parser = fty.newPullParser();
		
		parser.setInput(is, encoding);
		
		int eventType = parser.getEventType();
		
		CreateQRCodeRel info = null;
		
		while(eventType!=XmlPullParser.END_DOCUMENT){
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Names match in any case. rs, desc and url must appear after items, and if any of
				// them repeats, its last occurrence wins.
				if("items".equalsIgnoreCase(parser.getName())){
					info = new CreateQRCodeRel();
				}else if("rs".equalsIgnoreCase(parser.getName())){
					info.setRs(parser.nextText());
				}else if("desc".equalsIgnoreCase(parser.getName())){
					info.setDesc(parser.nextText());
				}else if("url".equalsIgnoreCase(parser.getName())){
					info.setUrl(parser.nextText());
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
