/*
 * Parses a password-retrieval response into one RetirePwd. The items element creates the object,
 * and the rs, desc, step and question elements fill it from their text. Returns null when the
 * document has no items element.
 */
package com.welmebex.payp.xmlparser;

import com.welmebex.payp.domain.RetirePwd;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RetirevePwdParser {

	public static RetirePwd parser(InputStream is,String encoding)throws Exception{
		XmlPullParserFactory fty = XmlPullParserFactory.newInstance();
		XmlPullParser parser = fty.newPullParser();
		parser.setInput(is, encoding);
		int eventType = parser.getEventType();
		RetirePwd retirePwd = null;
		while(eventType!=XmlPullParser.END_DOCUMENT){
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Names match in any case. The field elements must follow items, and a second
				// items element starts a new object, dropping the earlier values.
				if("items".equalsIgnoreCase(parser.getName())){
					retirePwd = new RetirePwd();
				}else if("rs".equalsIgnoreCase(parser.getName())){
					retirePwd.setRs(parser.nextText());
				}else if("desc".equalsIgnoreCase(parser.getName())){
					retirePwd.setDesc(parser.nextText());
				}else if("step".equalsIgnoreCase(parser.getName())){
					retirePwd.setStep(parser.nextText());
				}else if("question".equalsIgnoreCase(parser.getName())){
					retirePwd.setQuestion(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				
				break;
			}
			eventType = parser.next();
			
		}
		return retirePwd;
	}
}
