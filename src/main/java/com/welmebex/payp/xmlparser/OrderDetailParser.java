/*
 * Parses an order message into an OrderDetail and then checks its sign. The pull loop fills the
 * object from the children of ordermessage, matched by exact, case-sensitive name. After the
 * document ends, four fields are concatenated and passed, together with the received sign, to
 * KeyUtils.getMd5ReStr. The boolean result is stored as the object's flag before the object is
 * returned.
 */
package com.welmebex.payp.xmlparser;

import android.app.Activity;

import com.welmebex.payp.domain.OrderDetail;
import com.welmebex.payp.utils.KeyUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OrderDetailParser {

	public static OrderDetail parser(Activity context,InputStream is,String encoding) throws Exception{
		
		XmlPullParserFactory fty = XmlPullParserFactory.newInstance();
		XmlPullParser parser = fty.newPullParser();
		
		parser.setInput(is, encoding);
		
		int eventType = parser.getEventType();
		
		OrderDetail info = null;
		
		while(eventType!=XmlPullParser.END_DOCUMENT){
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// ordermessage creates the object, so every field element must follow it. A
				// repeated field keeps its last value, and a repeated ordermessage discards the
				// earlier fields.
				if("ordermessage".equals(parser.getName())){
					info = new OrderDetail();
				}else if("status".equals(parser.getName())){
					info.setStatus(parser.nextText());
				}else if("statusdesc".equals(parser.getName())){
					info.setStatusdesc(parser.nextText());
				}else if("mid".equals(parser.getName())){
					info.setMid(parser.nextText());
				}else if("oid".equals(parser.getName())){
					info.setOid(parser.nextText());
				}else if("orderindex".equals(parser.getName())){
					info.setOrderindex(parser.nextText());
				}else if("pmode".equals(parser.getName())){
					info.setPmode(parser.nextText());
				}else if("pstatus".equals(parser.getName())){
					info.setPstatus(parser.nextText());
				}else if("pstring".equals(parser.getName())){
					info.setPstring(parser.nextText());
				}else if("amount".equals(parser.getName())){
					info.setAmount(parser.nextText());
				}else if("moneytype".equals(parser.getName())){
					info.setMoneytype(parser.nextText());
				}else if("isvirement".equals(parser.getName())){
					info.setIsvirement(parser.nextText());
				}else if("sign".equals(parser.getName())){
					info.setSign(parser.nextText());
				}else if("paydate".equals(parser.getName())){
					info.setPaydate(parser.nextText());
				}else if("merdata".equals(parser.getName())){
					info.setMerdata(parser.nextText());
				}else if("rcvname".equals(parser.getName())){
					info.setRcvname(parser.nextText());
				}else if("cardno".equals(parser.getName())){
					info.setCardno(parser.nextText());
				}else if("errorcode".equals(parser.getName())){
					info.setErrorcode(parser.nextText());
				}else if("erroraction".equals(parser.getName())){
					info.setErroraction(parser.nextText());
				}else if("responsetimes".equals(parser.getName())){
					info.setResponsetimes(parser.nextText());
				}else if("orderimage".equals(parser.getName())){
					info.setOrderimage(parser.nextText());
				}else if("rcvaddr".equals(parser.getName())){
					info.setRcvaddr(parser.nextText());
				}else if("ordmail".equals(parser.getName())){
					info.setOrdmail(parser.nextText());
				}else if("idtype".equals(parser.getName())){
					info.setIdtype(parser.nextText());
				}else if("idnumber".equals(parser.getName())){
					info.setIdnumber(parser.nextText());
				}else if("orderdate".equals(parser.getName())){
					info.setOrderdate(parser.nextText());
				}else if("mername".equals(parser.getName())){
					info.setMername(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:

				break;
			}
			eventType = parser.next();

		}
		
		// The fields are joined without separators in the fixed order oid, pstatus, amount,
		// moneytype. For example, A1, 1, 10.00 and 0 give A1110.000. A field whose element was
		// absent is null and adds the text null.
		String sign = info.getOid()+info.getPstatus()+info.getAmount()+info.getMoneytype();

		// The value read from the sign element is passed as the second argument, kept apart from
		// the concatenated fields.
		boolean flag = KeyUtils.getMd5ReStr(sign, info.getSign());
		
		// flag holds only this result. All other fields are set as received whatever it is, so
		// callers have to read flag themselves.
		info.setFlag(flag);
		
		
		return info;
		
	}
}
