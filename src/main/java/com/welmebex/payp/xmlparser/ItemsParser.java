/*
 * Parses a reply holding only rs and desc into one Items object, returning null when no items
 * element is present.
 */
package com.welmebex.payp.xmlparser;

import com.welmebex.payp.domain.Items;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ItemsParser {
	
	public static Items parser(InputStream is,String encoding) throws Exception{
		
		XmlPullParserFactory fty = XmlPullParserFactory.newInstance();
		XmlPullParser parser = fty.newPullParser();
		
		parser.setInput(is, encoding);
		
		int eventType = parser.getEventType();
		
		Items items = null;
		
		while(eventType!=XmlPullParser.END_DOCUMENT){
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Matching here is case-sensitive, so elements spelled Items or RS are ignored. rs
				// and desc must follow items, because their setters run on the object it creates.
				if("items".equals(parser.getName())){
					items = new Items();
				}else if("rs".equals(parser.getName())){
					items.setRs(parser.nextText());
				}else if("desc".equals(parser.getName())){
					items.setDesc(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				
				break;
			}
			eventType = parser.next();

		}
		
		
		return items;
		
	}
	
	
}
