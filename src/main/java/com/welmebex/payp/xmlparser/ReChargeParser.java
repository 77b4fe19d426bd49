/*
 * Buffers and decodes the whole response, then parses its item elements into Recharge records in a
 * list created by the items element. Two naming schemes are accepted for the same data:
 * money_in/in, money_out/out, tradetype/type and moneyleft/remain. Each item is marked completed
 * and added at its END_TAG. Returns null when no items element appears.
 */
package com.welmebex.payp.xmlparser;

import com.welmebex.payp.domain.Recharge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReChargeParser {
	
	public static List parser(InputStream is,String encoding) throws Exception{
		
		XmlPullParserFactory fty = XmlPullParserFactory.newInstance();
		XmlPullParser parser = fty.newPullParser();
		
		int len = 0 ;
		
		byte[] buffer = new byte[1024];
		// 先收齐字节再整体解码，免得多字节字符被1024字节的分块切开
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while((len=is.read(buffer))!=-1){
			bos.write(buffer, 0, len);
		}
		
		parser.setInput(new StringReader(bos.toString(encoding).trim()));
		
		int eventType = parser.getEventType();
		
		List list = null;
		Recharge rech = null;
		
		while(eventType!=XmlPullParser.END_DOCUMENT){
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if("items".equalsIgnoreCase(parser.getName())){
					list = new ArrayList();
				}else if("item".equalsIgnoreCase(parser.getName())){
					rech = new Recharge();
				}else if("uname".equalsIgnoreCase(parser.getName())){
					rech.setUname(parser.nextText().trim());
				}else if("date".equalsIgnoreCase(parser.getName())){
					rech.setDate(parser.nextText().trim());
				}else if("money".equalsIgnoreCase(parser.getName())){
					rech.setMoney(parser.nextText().trim());
				}else if("moneyleft".equalsIgnoreCase(parser.getName())){
					rech.setMoneyleft(parser.nextText().trim());
				}else if("tradetype".equalsIgnoreCase(parser.getName())){
					rech.setTradetype(parser.nextText().trim());
				} else if ("money_in".equalsIgnoreCase(parser.getName())) {
					String s = parser.nextText().trim();
					rech.setMoney_in(s);
					if( !"0".equalsIgnoreCase(s)){
						rech.setMoney(s);
					}
				} else if ("money_out".equalsIgnoreCase(parser.getName())) {
					String s = parser.nextText().trim();
					rech.setMoney_out(s);
					if( !"0".equalsIgnoreCase(s)){
						rech.setMoney(s);
					}
				} else if ("in".equalsIgnoreCase(parser.getName())) {
					String s = parser.nextText().trim();
					rech.setMoney_in(s);
					if( !"0".equalsIgnoreCase(s)){
						rech.setMoney(s);
					}
				} else if ("out".equalsIgnoreCase(parser.getName())) {
					String s = parser.nextText().trim();
					rech.setMoney_out(s);
					if( !"0".equalsIgnoreCase(s)){
						rech.setMoney(s);
					}
				} else if ("type".equalsIgnoreCase(parser.getName())) {
					// type, remain and orderId are stored as received, without the trim applied to
					// the other fields.
					rech.setTradetype(parser.nextText());
				} else if ("remain".equalsIgnoreCase(parser.getName())) {
					rech.setMoneyleft(parser.nextText());
				
				}
				else if("orderId".equalsIgnoreCase(parser.getName())){
					rech.setOrderId(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if("item".equalsIgnoreCase(parser.getName())){
					// Every record gets the status 已完成 (completed) here; no status is read from
					// the XML.
					rech.setStatus("已完成");
					list.add(rech);
					rech = null;
				}
				break;
			}
			eventType = parser.next();

		}
		
		
		return list;
		
	}
}
