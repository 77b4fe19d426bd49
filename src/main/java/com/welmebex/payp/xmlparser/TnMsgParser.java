/*
 * Reads a payment result XML stream with a pull parser into a TnMessage, then derives its flag
 * from the parsed fields and the sign. A sendmessage start tag creates the object, the known child
 * tags fill it from their element text, and all other tags and events are skipped.
 */
package com.welmebex.payp.xmlparser;

import android.app.Activity;

import com.welmebex.payp.domain.TnMessage;
import com.welmebex.payp.utils.KeyUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TnMsgParser {

	public static TnMessage parser(Activity context , InputStream is , String charSet) throws Exception {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is,charSet);
		int event = parser.getEventType();
		TnMessage tnmsg = null;
		while(event!=XmlPullParser.END_DOCUMENT){
			switch(event){
				case XmlPullParser.START_TAG:
					if("sendmessage".equals(parser.getName())){
						tnmsg = new TnMessage();
					}
					else if("status".equals(parser.getName())){
						tnmsg.setStatus(parser.nextText());
					}
					else if("statusdesc".equals(parser.getName())){
						tnmsg.setStatusdesc(parser.nextText());
					}
					else if("mid".equals(parser.getName())){
						tnmsg.setMid(parser.nextText());
					}
					else if("oid".equals(parser.getName())){
						tnmsg.setOid(parser.nextText());
					}
					else if("bankrefnumber".equals(parser.getName())){
						tnmsg.setBankrefnumber(parser.nextText());
					}
					else if("sign".equals(parser.getName())){
						tnmsg.setSign(parser.nextText());
					}
					break;
			}
			// Moves past the end tag that nextText leaves the parser on, or to the next event
			// otherwise.
			event = parser.next();
		}
		
		// Joined in this fixed order with no separators, e.g. status "1", mid "A", oid "B" and
		// bankrefnumber "C" give "1ABC"; an unset field adds the text "null".
		String sourceStr = tnmsg.getStatus() + tnmsg.getMid() + tnmsg.getOid() + tnmsg.getBankrefnumber();
		String tnSignStr = tnmsg.getSign();
		// The flag is whatever KeyUtils.getMd5ReStr returns for the joined string and the received
		// sign.
		tnmsg.setFlag(KeyUtils.getMd5ReStr(sourceStr, tnSignStr));
		
		return tnmsg;
		
	}

}
