/*
 * Buffers the whole response, decodes it with the given encoding, and parses it into a list of
 * bill records, rewriting each record's status and trade type from loginUid's side. The child
 * elements of each item fill a BillInfo. At that item's END_TAG the record is adjusted and
 * appended to the list created by items. Returns null when no items element appears.
 */
package com.welmebex.payp.xmlparser;

import com.welmebex.payp.domain.Bill;
import com.welmebex.payp.domain.BillInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BillInsfoParser {

	public static List<Bill> parser(InputStream is,String encoding,String loginUid) throws Exception{
		
		XmlPullParserFactory fty = XmlPullParserFactory.newInstance();
		XmlPullParser parser = fty.newPullParser();
		
		int len = 0 ;
		
		byte[] buffer = new byte[1024];
		// 先收齐字节再整体解码，免得多字节字符被1024字节的分块切开
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while((len=is.read(buffer))!=-1){
			bos.write(buffer, 0, len);
		}
		
		// trim removes leading whitespace so the parser's input starts at the first tag or
		// declaration. Every text value below is trimmed as well.
		parser.setInput(new StringReader(bos.toString(encoding).trim()));
		
		int eventType = parser.getEventType();
		
		List<Bill> list = null;
		BillInfo info = null;
		
		while(eventType!=XmlPullParser.END_DOCUMENT){
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if("items".equalsIgnoreCase(parser.getName())){
					list = new ArrayList<Bill>();
				}else if("item".equalsIgnoreCase(parser.getName())){
					info = new BillInfo();
				}else if("guname".equalsIgnoreCase(parser.getName())){
					info.setGuname(parser.nextText().trim());
				}else if("suname".equalsIgnoreCase(parser.getName())){
					info.setSuname(parser.nextText().trim());
				}else if("sid".equalsIgnoreCase(parser.getName())){
					info.setSid(parser.nextText().trim());
				}else if("s_uid".equalsIgnoreCase(parser.getName())){
					info.setS_uid(parser.nextText().trim());
				}else if("g_uid".equalsIgnoreCase(parser.getName())){
					info.setG_uid(parser.nextText().trim());
				}else if("date".equalsIgnoreCase(parser.getName())){
					info.setDate(parser.nextText().trim());
				}else if("money".equalsIgnoreCase(parser.getName())){
					info.setMoney(parser.nextText().trim());
				}else if("sendinfo".equalsIgnoreCase(parser.getName())){
					info.setSendinfo(parser.nextText().trim());
				}else if("tradetype".equalsIgnoreCase(parser.getName())){
					info.setTradetype(parser.nextText().trim());
				}else if("status".equalsIgnoreCase(parser.getName())){
					info.setStatus(parser.nextText().trim());
				}
				break;
			case XmlPullParser.END_TAG:
				// The rewrite waits for the item's END_TAG so that status and both uids have been
				// read, whatever their order inside the item.
				if("item".equalsIgnoreCase(parser.getName())){
					
					// rewrite status and trade type from the logged-in user's point of view
					String status = info.getStatus();
					// Example: with loginUid u1, a status of 未接收 (not received) and a g_uid of U1
					// becomes 去接收 (go receive), since the comparison ignores case. If g_uid is
					// another user, it becomes 对方未接收 (other party not received). A status of 未付款
					// (unpaid) is decided by s_uid instead, and any other status stays as sent.
					if("未接收".equalsIgnoreCase(status)){
						if(info.getG_uid().equalsIgnoreCase(loginUid)){
							info.setStatus("去接收");
						}else{
							info.setStatus("对方未接收");
						}
					}else if("未付款".equalsIgnoreCase(status)){
						if(info.getS_uid().equalsIgnoreCase(loginUid)){
							info.setStatus("去付款");
						}else{
							info.setStatus("等待对方付款");
						}
					}else{
						info.setStatus(status);
					}
					
					// The sender check runs first, so a record whose s_uid and g_uid both match
					// gets 转出 (out). 转入 (in) applies only when just g_uid matches, and when
					// neither matches, the tradetype from the XML is kept.
					if(info.getS_uid().equalsIgnoreCase(loginUid)){
						info.setTradetype("转出");
					}else if(info.getG_uid().equalsIgnoreCase(loginUid)){
						info.setTradetype("转入");
					}
					
					list.add(info);
					info = null;
				}
				break;
			}
			eventType = parser.next();

		}
		
		
		return list;
		
	}
}
