/*
 * Builds an IWXAPI whose sendReq, after registerApp, packs the message and its media object's
 * public fields into Intent extras for WeChat; check is ignored here, unlike in the WeChat SDK,
 * which uses it to verify WeChat's signature.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi) and a plain stand-in for the WeChat app:
 * a request goes to package com.tencent.mm as an Intent whose extras hold its fields.
 */
public class WXAPIFactory {

	static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context ctx, final String appId, boolean check) {
		return new IWXAPI() {
			private String registeredId;

			public boolean registerApp(String id) {
				registeredId = id;
				return id != null;
			}

			public void unregisterApp() {
				registeredId = null;
			}

			public boolean openWXApp() {
				Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
				if (launch == null) {
					return false;
				}
				ctx.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			public int getWXAppSupportAPI() {
				try {
					return ctx.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					return 0;
				}
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (registeredId == null) {
					return false;
				}
				Intent intent = new Intent("com.tencent.mm.sdk.SEND_MESSAGE").setPackage(WECHAT_PACKAGE)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("appId", registeredId)
						.putExtra("transaction", req.transaction)
						.putExtra("scene", req.scene)
						.putExtra("title", req.message.title)
						.putExtra("description", req.message.description)
						.putExtra("thumbData", req.message.thumbData);
				if (req.message.mediaObject != null) {
					for (Field field : req.message.mediaObject.getClass().getFields()) {
						try {
							Object value = field.get(req.message.mediaObject);
							if (value instanceof byte[]) {
								intent.putExtra(field.getName(), (byte[]) value);
							} else if (value != null) {
								intent.putExtra(field.getName(), value.toString());
							}
						} catch (IllegalAccessException e) {
							return false;
						}
					}
				}
				ctx.startActivity(intent);
				return true;
			}
		};
	}
}
