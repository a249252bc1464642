/*
 * Holds the signed-in session as one shared instance, in memory and as JSON under "login" in the
 * private preferences "userdata". The instance is built when the class loads and reads any stored
 * login, so a session survives a restart. save persists a new login, getRefreshTokenMessage builds
 * the refresh request from the current one, and saveRefreshToken merges the reply into it. logOut
 * signs out of each social service, clears cookies, stored credentials and media items, and resets
 * to an empty session.
 */
package app.brilator.com.turnkeyandroid.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import app.brilator.com.turnkeyandroid.MyApplication;
import app.brilator.com.turnkeyandroid.models.LoginResponse;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.network.HttpMessage;
import app.brilator.com.turnkeyandroid.network.TKService;
import app.brilator.com.turnkeyandroid.social.auth.FaceBookAuthority;
import app.brilator.com.turnkeyandroid.social.auth.FaceBookBusinessAuthority;
import app.brilator.com.turnkeyandroid.social.auth.InstagramAuthority;
import app.brilator.com.turnkeyandroid.social.auth.LinkedInAuthority;
import app.brilator.com.turnkeyandroid.social.auth.PinterestAuthority;
import app.brilator.com.turnkeyandroid.social.auth.TwitterAuthority;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class UserData {
	private static final String TOKEN_REFRESH_ENDPOINT = "refreshcredentials";
	private final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LoginResponse loginResponse;
	/**
	 * Built when the class loads, so MyApplication.getmInstance() must already return a context by
	 * the first getInstance call.
	 */
	private static UserData instance = new UserData();
	private Context context;

	private UserData() {
		context = MyApplication.getmInstance();
		String dataString = context.getSharedPreferences("userdata", Context.MODE_PRIVATE).getString("login", null);
		// Without a stored login an empty response with an empty data object is used, so the
		// getters return null rather than failing.
		if(dataString == null) {
			emptyInit();
		} else {
			 loginResponse = new Gson().fromJson(dataString, LoginResponse.class);
		}
	}

	private void emptyInit() {
		loginResponse = new LoginResponse();
		loginResponse.data = new LoginResponse.Data();
	}

	public synchronized static UserData getInstance() {
		return instance;
	}
		
	public String getToken() {
		String token = null;
		if(loginResponse != null && loginResponse.data != null)
			token = loginResponse.data.token;
		return token;
	}
	
	public boolean isTokenExpired() {
		// Starts as expired, so a missing stamp or one that fails to parse counts as expired; the
		// stamp is read as UTC, not device local time.
		boolean expired = true;
		if(loginResponse != null && loginResponse.data != null && loginResponse.data.token_expiration != null) {
			try {
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date expirationTime = format.parse(loginResponse.data.token_expiration);
				expired = System.currentTimeMillis() > expirationTime.getTime();
			} catch (ParseException e) {
				Log.d(UserData.class.getSimpleName(), e.getMessage(), e);
			}
		}
		return expired;
	}
	
	public String getUserId() {
		String userId = null;
		if(loginResponse != null && loginResponse.data != null)
			userId =  loginResponse.data.user_id;
		return userId;
	}

	public LoginResponse.Keywords getBlockedWords() {
		return loginResponse.data.keywords;
	}

	public void save(LoginResponse loginResponse) {
		this.loginResponse = loginResponse;
		SharedPreferences settings = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
		// commit writes synchronously, so the login is on disk when save returns.
		settings.edit().putString("login", new Gson().toJson(loginResponse)).commit();
	}

	/**
	 * Changes only the in-memory copy; a restart reloads what save last stored.
	 */
	public void setLoginResponseWithoutSaving(LoginResponse loginResponseWithoutSaving){
		this.loginResponse = loginResponseWithoutSaving;
	}

	public boolean isLoggedIn() {
		return loginResponse != null
				&& loginResponse.data != null
				&& loginResponse.data.token != null
				&& loginResponse.data.user_id != null;
	}

	public void logOut() {
		new FaceBookAuthority(context).logout();
		new TwitterAuthority(context).logout();
		new FaceBookBusinessAuthority(context).logout();
		new InstagramAuthority(context).logout();
		new PinterestAuthority(context).logout();
		new LinkedInAuthority(context).logout();

		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// From Android M all cookies are removed through the call with a callback, whose result is
		// ignored; before that through the older call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                }
            });
		else
			cookieManager.removeAllCookie();

		SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor defaultEditor = defaultSettings.edit();
		// Writing null removes these keys, and rememberMe is turned off, so no stored sign-in
		// details remain.
		defaultEditor.putString("username", null);
		defaultEditor.putString("password", null);
		defaultEditor.putString("accountid", null);
		defaultEditor.putBoolean("rememberMe", false);
		defaultEditor.commit();
		MediaItems.getItems().clear();
		// Memory is reset first, so isLoggedIn is false at once even though apply below writes the
		// removal asynchronously.
		emptyInit();
		SharedPreferences settings = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
		settings.edit().putString("login", null).apply();
	}

	public HttpMessage getRefreshTokenMessage() {
		SharedPreferences settings = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
		// Seconds since the epoch of the last reply that carried keyword lists, or 0 if it was
		// never stored.
		long lastUpdate = settings.getLong("last_update", 0);
		Map<String, String> params = new HashMap<>();
		params.put("user_id", loginResponse.data.user_id);
		params.put("token", loginResponse.data.token);
		params.put("keywords_last_updated", lastUpdate + "");
		String url = TKService.URL + TOKEN_REFRESH_ENDPOINT;
		return new HttpMessage(url, params, null);
	}

	/**
	 * The saved keywords and user id are kept when the refresh reply leaves them out. A reply
	 * without data, such as an error, or one that is no JSON, leaves the saved login as it was.
	 */
	public void saveRefreshToken(String result) {
		// The old keywords and user id are kept before the reply replaces the session, so they can
		// be put back below.
		LoginResponse.Keywords keywords = loginResponse.data.keywords;
		String userid = loginResponse.data.user_id;
		LoginResponse refreshed;
		try {
			refreshed = new Gson().fromJson(result, LoginResponse.class);
		} catch (JsonParseException e) {
			Log.d(UserData.class.getSimpleName(), e.getMessage(), e);
			return;
		}
		if (refreshed == null || refreshed.data == null)
			return;
		loginResponse = refreshed;
		// With either list present the new lists stay and last_update gets the current time in
		// seconds. Otherwise the old lists come back, so a reply with keywords null keeps the
		// lists saved before.
		if (loginResponse.data.keywords != null &&
                (loginResponse.data.keywords.RESTRICTED_TURNKEY != null || loginResponse.data.keywords.WARN != null))
			context.getSharedPreferences("userdata", Context.MODE_PRIVATE).edit().putLong("last_update",
					System.currentTimeMillis() / 1000L).commit();
		else
			loginResponse.data.keywords = keywords;

		if (loginResponse.data.user_id == null)
			loginResponse.data.user_id = userid;
		save(loginResponse);
	}
}
