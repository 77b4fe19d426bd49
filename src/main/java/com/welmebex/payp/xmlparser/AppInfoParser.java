/*
 * Parses an XML response from the stream into one AppInfo, copying each recognised element's text
 * into the matching setter. The pull loop runs until END_DOCUMENT and returns null if no items
 * element appears.
 */
package com.welmebex.payp.xmlparser;

import com.welmebex.payp.domain.AppInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppInfoParser {

	public static AppInfo parser(InputStream is,String encoding) throws Exception{
		
		XmlPullParserFactory fty = XmlPullParserFactory.newInstance();
		XmlPullParser parser = fty.newPullParser();
		
		parser.setInput(is, encoding);
		
		int eventType = parser.getEventType();
		
		AppInfo info = null;
		
		while(eventType!=XmlPullParser.END_DOCUMENT){
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Only the exact, case-sensitive name items creates the object, while the field
				// names below match in any case. Field elements must come after items, since their
				// setters run on that object, and a second items element starts a fresh one.
				if("items".equals(parser.getName())){
					info = new AppInfo();
				}else if("rs".equalsIgnoreCase(parser.getName())){
					// nextText leaves the parser on the element's END_TAG, which the next() call
					// below then skips. An element that holds child elements makes it throw.
					info.setRs(parser.nextText());
				}else if("desc".equalsIgnoreCase(parser.getName())){
					info.setDesc(parser.nextText());
				}else if("appName".equalsIgnoreCase(parser.getName())){
					info.setAppName(parser.nextText());
				}else if("versionCode".equalsIgnoreCase(parser.getName())){
					info.setVersionCode(parser.nextText());
				}else if("versionName".equalsIgnoreCase(parser.getName())){
					info.setVersionName(parser.nextText());
				}else if("createDate".equalsIgnoreCase(parser.getName())){
					info.setCreateDate(parser.nextText());
				}else if("url".equalsIgnoreCase(parser.getName())){
					info.setUrl(parser.nextText());
				}else if("packageName".equalsIgnoreCase(parser.getName())){
					info.setPackageName(parser.nextText());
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
