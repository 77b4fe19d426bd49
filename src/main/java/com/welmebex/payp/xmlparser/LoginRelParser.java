/*
 * Parses a login response into a LoginRel built from two parts: an Items holding rs and desc, and
 * a UserInfo holding the account fields. Both are collected in local variables during the pull
 * loop. They are attached to the LoginRel only after END_DOCUMENT, so their position in the
 * document does not matter.
 */
package com.welmebex.payp.xmlparser;

import com.welmebex.payp.domain.Items;
import com.welmebex.payp.domain.LoginRel;
import com.welmebex.payp.domain.UserInfo;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginRelParser {

	public static LoginRel parser(InputStream is,String encoding) throws Exception{
		
		XmlPullParserFactory fty = XmlPullParserFactory.newInstance();
		XmlPullParser parser = fty.newPullParser();
		
		parser.setInput(is, encoding);
		
		int eventType = parser.getEventType();
		
		LoginRel info = null;
		UserInfo userInfo = null;
		Items items = null;
		while(eventType!=XmlPullParser.END_DOCUMENT){
			switch (eventType) {
			case XmlPullParser.START_TAG:
			// items creates both the LoginRel and its Items, so rs and desc must come after it. A
			// later items element replaces both.
			if("items".equalsIgnoreCase(parser.getName())){
					info = new LoginRel();
					items = new Items();
				}else if("rs".equalsIgnoreCase(parser.getName())){
					items.setRs(parser.nextText());
				}else if("desc".equalsIgnoreCase(parser.getName())){
					items.setDesc(parser.nextText());
				}else if("userInfo".equalsIgnoreCase(parser.getName())){
					// The account fields, status included, go to the UserInfo created here, so
					// they must follow a userInfo element. All names match in any case.
					userInfo = new UserInfo();
				}else if("userId".equalsIgnoreCase(parser.getName())){
					userInfo.setUserId(parser.nextText());
				}else if("userName".equalsIgnoreCase(parser.getName())){
					userInfo.setUserName(parser.nextText());
				}else if("loginFlag".equalsIgnoreCase(parser.getName())){
					userInfo.setLoginFlag(parser.nextText());
				}else if("trueName".equalsIgnoreCase(parser.getName())){
					userInfo.setTrueName(parser.nextText());
				}else if("status".equalsIgnoreCase(parser.getName())){
					userInfo.setStatus(parser.nextText());
				}else if("vipStatus".equalsIgnoreCase(parser.getName())){
					userInfo.setVipStatus(parser.nextText());
				}else if("mleft".equalsIgnoreCase(parser.getName())){
					userInfo.setMleft(parser.nextText());
				}else if("mfree".equalsIgnoreCase(parser.getName())){
					userInfo.setMfree(parser.nextText());
				}else if("mfreeze".equalsIgnoreCase(parser.getName())){
					userInfo.setMfreeze(parser.nextText());
				}else if("drawCardStatus".equalsIgnoreCase(parser.getName())){
					userInfo.setDrawCardStatus(parser.nextText());
				}
				else if("picUrl".equalsIgnoreCase(parser.getName())){
					userInfo.setPicUrl(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:

				break;
			}
			eventType = parser.next();
			}
		// An items element is required, since info is used here without a check. Without a
		// userInfo element, the LoginRel gets a null UserInfo.
		info.setItems(items);
		info.setUserInfo(userInfo);
		return info;
		}
}
