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
		RetirePwd login = null;
		while(eventType!=XmlPullParser.END_DOCUMENT){
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if("items".equalsIgnoreCase(parser.getName())){
					login = new RetirePwd();
				}else if("rs".equalsIgnoreCase(parser.getName())){
					login.setRs(parser.nextText());
				}else if("desc".equalsIgnoreCase(parser.getName())){
					login.setDesc(parser.nextText());
				}else if("step".equalsIgnoreCase(parser.getName())){
					login.setStep(parser.nextText());
				}else if("question".equalsIgnoreCase(parser.getName())){
					login.setQuestion(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				
				break;
			}
			eventType = parser.next();
			
		}
		return login;
	}
}
