/*
 * 桩服务器：检查更新（URL_CHECKFORUPDATE），报告 seed.json 中的应用版本。
 */
package com.welmebex.payp.stub;

import java.util.Map;

class AppApi {

	static void register(final PayServer s) {
		s.on("/app/checkForUpdate", ex -> {
			Map<String, String> app = s.store.app;
			ex.xml(PayServer.items("rs", "1", "desc", "", "appName", app.get("appName"), "versionCode", app.get("versionCode"),
					"versionName", app.get("versionName"), "createDate", app.get("createDate"), "url", app.get("url"),
					"packageName", app.get("packageName")));
		});
	}
}
