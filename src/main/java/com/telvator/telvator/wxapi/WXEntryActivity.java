/*
 * Runs the app's WeChat login and share callbacks, which the SDK delivers here through
 * handleIntent as onReq and onResp. For a successful auth response, onResp sends the one-time code
 * to the token endpoint, sends the returned access token and openid to the userinfo endpoint,
 * copies the profile into the UserInfo held by MyApplication, then posts it as a form through
 * getUidReg. A server reply whose "jg" is 1 fills in the rest of the user and sends a message to
 * mHandler, which closes the screen. The static resp is shared by onResp and onResume: onResp
 * clears it when done, so the exchange in onResume runs only while a login response is still held.
 */
package com.telvator.telvator.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.telvator.telvator.MainActivity;
import com.telvator.telvator.MyApplication;
import com.telvator.telvator.bean.UserInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 微信登录时分三步：
1.第一步获取code
2.获取token和openId
3.获取个人信息
* */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static final String TAG = WXEntryActivity.class.getSimpleName();
	/**
	 * Static, so a response stored by onResp outlives this instance; onResume reads it and onResp
	 * resets it to null at its end.
	 */
	public static BaseResp resp = null;
	private MyApplication app;
	/**
	 * Captured when the instance is built; Toasts and getUidReg use it as the Context.
	 */
	private Context context = WXEntryActivity.this;
	/**
	 * Set from a SendAuth.Resp in onResp and read by WXGetAccessToken, which is how the onResume
	 * path gets the code.
	 */
	private String code;
	/**
	 * Also used as the Handler message code that closes the screen; both values are compared with
	 * BaseResp.getType().
	 */
	private static final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
	private static final int RETURN_MSG_TYPE_SHARE = 2; // 分享

	private Long uid; //用户登录成功以后返回的uid
	private String password;  // 获得uid以后，需要获取用户的password
	private HashMap<String,String> params;  // 用户登录用的参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (MyApplication) getApplication();
		// A false result means the intent was not dispatched to onReq or onResp, so the screen
		// closes at once.
		if (!app.getApi().handleIntent(getIntent(), this)) {
			finish();
		}
	}

	/**
	 * Lets a reused instance dispatch a later intent to the same callbacks.
	 */
	private void handleIntent(Intent intent) {
		app.getApi().handleIntent(intent, this);
	}
	
	// 处理微信发出的向第三方应用发起的消息
	@Override
	public void onReq(BaseReq req) {
		// Every request type except a show-message request just closes the screen.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			goToGetMsg();
			break;
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			goToGetMsg();
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			goToGetMsg();
			break;
		}
	}
	//我们已经获取code，现在在这里处理code
	@Override
	protected void onResume() {
		super.onResume();
		// Runs only while a login-type response is still stored; onResp clears it first when it
		// handled the response itself.
		if(WXEntryActivity.resp != null && RETURN_MSG_TYPE_LOGIN == WXEntryActivity.resp.getType()){
			// join blocks the main thread until WXGetAccessToken returns; that method only
			// enqueues a Volley request, so the wait ends before any network reply.
			Thread tokenThread = new Thread(accessTokenRun);
			tokenThread.start();
			try {
				tokenThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	public Runnable accessTokenRun = new Runnable() {
		@Override
		public void run() {
			WXGetAccessToken();
		}
	};
	// 在这里使用code请求获取access_token
	private void WXGetAccessToken(){
		// Reads the code field that onResp filled in; the app keeps its own copy.
		app.setCode(code);
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_APP_ID&secret=YOUR_APP_SECRET&code="+ code + "&grant_type=authorization_code";

		RequestQueue queue = app.getRequestQueue();
		JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						String open_id = response.optString("openid" );
						// optString gives "" for a missing key, so a token reply without openid
						// stops the chain here with no message.
						if( open_id != null && open_id.length()> 0 ){
							app.setOpenid(response.optString("openid"));
							app.setScope(response.optString("scope" ));
							app.setUnionid(response.optString("unionid" ));
							// Example: a reply with openid "o1" and access_token "t1" gives
							// info_url ending "?access_token=t1&openid=o1"; a missing access_token
							// throws JSONException, which is caught below.
							String info_url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + response.getString("access_token" ) + "&openid=" + open_id;
							RequestQueue queue = app.getRequestQueue();
							JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, info_url, null,
									new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject response) {
											// Volley calls these listeners on the main thread, so
											// the shared UserInfo is updated there.
											UserInfo userInfo = app.getUserInfo();
											userInfo.setResidecity(response.optString( "city" ));
											userInfo.setResideprovince(response.optString("province"));
											userInfo.setGender(response.optString("sex"));
											userInfo.setNickname(response.optString("nickname"));
											userInfo.setHeaderurl(response.optString("headimgurl"));
											app.setUnionid(response.optString("unionid"));
											app.setOpenid(response.optString("openid"));
											app.setUserInfo(userInfo);
											app.setLoginType("wx");
											// wxLoginSuccess only enqueues the server POST; the
											// message below then makes mHandler close the screen.
											wxLoginSuccess();
											Message message=mHandler.obtainMessage();
											message.what=RETURN_MSG_TYPE_LOGIN;
											message.obj=response;
											mHandler.sendMessage(message);

										}

									},
									new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											Toast.makeText(context, "获取UserInfo有问题了"+error, Toast.LENGTH_LONG).show();
										}
									});
							queue.add(objectRequest);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(context, "获取token有问题了"+error, Toast.LENGTH_LONG).show();

				}
			});
		queue.add(objectRequest);
	}

	// 微信发送请求到第三方应用时，结束当前页面
	private void goToGetMsg() {
		// Used both for incoming requests and for the login-done message from mHandler.
		finish();
	}

	// 处理微信发来的展示消息请求
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);
				
		// After the text above is built, MainActivity opens and this screen closes.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	// 发送到微信的请求处理后的响应结果将回调到该方法
	public void onResp(BaseResp resp) {
		// With a null argument the static resp keeps its earlier value.
		if( null != resp){
			WXEntryActivity.resp = resp;
			if (resp instanceof SendAuth.Resp) {
				// Only auth responses carry a code; share responses leave the field unchanged.
				this.code = ((SendAuth.Resp) resp).code;
			}
		}
		switch (WXEntryActivity.resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Any successful response that is not of share type is treated as login and cast to
			// SendAuth.Resp.
			if( RETURN_MSG_TYPE_SHARE == WXEntryActivity.resp.getType() ){
				Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
				finish();
			}
			else{
				// Read from the stored response rather than the field, then used for the same
				// token-then-userinfo chain as WXGetAccessToken.
				String code = ((SendAuth.Resp) WXEntryActivity.resp).code;
				app.setCode(code);
				String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_APP_ID&secret=YOUR_APP_SECRET&code="+ code + "&grant_type=authorization_code" ;
				RequestQueue queue = app.getRequestQueue();
				JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								app.setOpenid(response.optString("openid"));
								app.setScope(response.optString("scope" ));
								app.setUnionid(response.optString("unionid" ));
								// optString puts "" into the URL for a missing access_token or
								// openid instead of throwing.
								String info_url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + response.optString("access_token" ) + "&openid=" + response.optString("openid") ;
								RequestQueue queue = app.getRequestQueue();
								JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, info_url, null,
										new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(JSONObject response) {
												System.out.println( "response=" + response );
												UserInfo userInfo = app.getUserInfo();
												userInfo.setResidecity( response.optString( "city" ) );
												userInfo.setResideprovince(response.optString("province"));
												userInfo.setNickname(response.optString("nickname"));
												userInfo.setGender(response.optString("sex"));
												userInfo.setHeaderurl(response.optString("headimgurl"));
												app.setUnionid(response.optString("unionid"));
												app.setOpenid(response.optString("openid"));
												app.setUserInfo(userInfo);
												app.setLoginType("wx");
												// Unlike WXGetAccessToken, no message is sent here;
												// the screen closes only through getUidReg's result.
												wxLoginSuccess();
											}

										},
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(VolleyError error) {
												Toast.makeText(context, "获取UserInfo有问题了"+error, Toast.LENGTH_LONG).show();
												finish();
											}
										});
								queue.add(objectRequest);
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(context, "获取token有问题了"+error, Toast.LENGTH_LONG).show();
								finish();
							}
						});
				queue.add(objectRequest);
			}
			break;
		// A cancel only shows a Toast; the screen is not finished here.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if( RETURN_MSG_TYPE_SHARE == WXEntryActivity.resp.getType() )
				Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
		// Handled here, code exchange included: onResume must not exchange the one-time code again.
		WXEntryActivity.resp = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent before it is handled.
		setIntent(intent);
		handleIntent(intent);
	}

	private void wxLoginSuccess() {
		getUidReg(context,"https://www.app.example/app/i/appwxlogin");
	}

	public static void readAsFile(InputStream inputStream, File outputFile)
			throws Exception

	{

		FileOutputStream outstream = new FileOutputStream(outputFile);

		// Copies in chunks of up to 1024 bytes; read returns -1 at end of stream. Example: 2500
		// bytes are written as 1024, 1024, then 452.
		byte[] buffer = new byte[1024];

		int len = -1;

		while ((len = inputStream.read(buffer)) != -1)

		{

			// Only len bytes are written, since the last chunk usually fills the buffer only in
			// part.
			outstream.write(buffer, 0, len);

		}

		outstream.close();

		inputStream.close();

	}

	/**
	 * 登陆以后获取到uid
	 * @param context
	 * @param url
	 */
	public void getUidReg(Context context, String url){
		System.out.println(url);
		UserInfo userInfo = app.getUserInfo();
		// Kept in a field because the request's getParams reads it when Volley builds the body; a
		// later call replaces the map for any request not yet sent.
		params = new HashMap<String,String>();
		params.put("state", "YOUR_STATE_TOKEN");
		// Null values become "" so each form field is sent.
		params.put("unionid", app.getUnionid()==null?"":app.getUnionid());
		params.put("openid", app.getOpenid()==null?"":app.getOpenid());
		params.put("nickname", userInfo.getNickname()==null?"":userInfo.getNickname());
		params.put("headimgurl", userInfo.getHeaderurl()==null?"":userInfo.getHeaderurl());
		params.put("loginType", app.getLoginType());
		// String concatenation turns a null gender into the text "null" rather than "".
		params.put("sex", userInfo.getGender()+"");
		params.put("province", userInfo.getResideprovince()==null?"":userInfo.getResideprovince());
		params.put("city", userInfo.getResidecity()==null?"":userInfo.getResidecity());
		System.out.println(params);
		RequestQueue queue = app.getRequestQueue();
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// getInt throws JSONException if "jg" is absent, which goes to the catch
					// below; any other value of jg shows no Toast and leaves the screen open.
					int jg = jsonObject.getInt("jg");
					if (jg == 1) { //请求成功
						// Every getString below throws when its key is missing, so one absent
						// field sends the whole reply to the catch block.
						JSONObject info = jsonObject.getJSONObject("logininfo");
						uid = info.getLong("uid"); // 用户登陆成功以后，还可以获取到用户的uid
						password = info.getString("password");
						app.getUserInfo().setUid(uid);
						app.getUserInfo().setPassword(password);
						app.getUserInfo().setUsername(info.getString("nickname"));
			            app.getUserInfo().setNickname(info.getString("nickname"));
			            app.getUserInfo().setResideprovince(info.getString("resideprovince"));
			            app.getUserInfo().setResidecity(info.getString("residecity"));
			            app.getUserInfo().setBio(info.getString("bio"));
			            app.getUserInfo().setInterest(info.getString("interest"));
			            app.getUserInfo().setGender(info.getString("gender"));
			            app.getUserInfo().setQq(info.getString("qq"));
			            app.getUserInfo().setEmail(info.getString("email"));
			            app.getUserInfo().setMobile(info.getString("mobile"));
			            app.getUserInfo().setHeaderurl(info.getString("headerurl"));
						app.getUserInfo().setCompany(info.getString("company"));
						app.getUserInfo().setRealname(info.getString("realname"));
			            app.getUserInfo().setPosition(info.getString("position"));
			            app.getUserInfo().setBirthday(info.getString("birthday"));
			            app.getUserInfo().setBirthmonth(info.getString("birthmonth"));
			            app.getUserInfo().setBirthyear(info.getString("birthyear"));
						app.setLoginType("wx");
						System.out.println("setLoginType："+app.getLoginType());
						// The filled UserInfo is passed to the app with the "wx" login type after
						// all fields are set.
						app.sharePreferencesUserInfo(app.getUserInfo(),"wx");
						// Only reached on jg == 1; mHandler then closes the screen.
						Message message=mHandler.obtainMessage();
						message.what=RETURN_MSG_TYPE_LOGIN;
						mHandler.sendMessage(message);

					}

				} catch (JSONException e) {
					e.printStackTrace();
					// back to the stored user: the fields set above before the failure are not kept
					app.getUserInfoBySharePreferences();
					Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("有问题");
				Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
				finish();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return params; // Form fields and values
			}
		};
		queue.add(request);
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main thread's Looper and runs goToGetMsg there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the login code is handled; any other message is ignored.
			if (msg.what == RETURN_MSG_TYPE_LOGIN) {
				goToGetMsg();
			}
		};
	};
}
