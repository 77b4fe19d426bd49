/*
 * 桩服务器：注册（URL_REGISTER）。
 * 表单字段见 RegisterStep2UI；question、result、username、address、nickName 由应用另行 URL 编码（UTF-8）。
 * rs：1 成功，0 缺少登录名或密码，2 登录名已被占用。
 */
package com.welmebex.payp.stub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import com.welmebex.payp.stub.Store.User;

class RegisterApi {

	static void register(final PayServer s) {
		s.on("/user/register", ex -> {
			Map<String, String> f = ex.form();
			for (String k : Arrays.asList("question", "result", "username", "address", "nickName")) {
				if (f.containsKey(k)) {
					f.put(k, URLDecoder.decode(f.get(k), StandardCharsets.UTF_8));
				}
			}
			String name = f.getOrDefault("loginName", "");
			if (name.isEmpty() || f.getOrDefault("loginPsw", "").isEmpty() || f.getOrDefault("payPsw", "").isEmpty()) {
				ex.xml(PayServer.items("rs", "0", "desc", "登录名和密码不能为空"));
				return;
			}
			synchronized (s.store) {
				if (s.store.userByName(name) != null) {
					ex.xml(PayServer.items("rs", "2", "desc", "该用户名已被注册"));
					return;
				}
				User u = new User();
				u.userId = s.store.newId();
				u.userName = name;
				u.loginFlag = "1";
				u.trueName = f.getOrDefault("username", "");
				u.loginPass = f.remove("loginPsw");
				u.payPass = f.remove("payPsw");
				u.question = f.getOrDefault("question", "");
				u.answer = f.getOrDefault("result", "");
				u.qrCode = "PQR" + u.userId;
				// 其余字段（邮箱、手机、证件等）留在 extra 里
				u.extra.putAll(f);
				s.store.users.add(u);
			}
			ex.xml(PayServer.items("rs", "1", "desc", "注册成功"));
		});
	}
}
