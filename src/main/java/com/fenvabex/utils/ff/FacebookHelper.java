/*
 * Connects the Facebook SDK to native game code through one shared instance. start must run first,
 * because it creates the callback manager that the login and invite dialogs report to, and the
 * host activity has to pass its results in through onActivityResult. Login goes through the SDK
 * dialog, or straight to a Graph "me" request once the in-memory flag is set, and that request's
 * callback sends the user string to native code. The friend list is fetched page by page into a
 * shared list and reported once at the end. App events are parsed from "||"-separated key/value
 * strings before they are logged.
 */
package com.fenvabex.utils.ff;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialog;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.fenvabex.utils.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

/**
 * Singleton bridge between the Facebook SDK and native game code. Login and friend-list outcomes go
 * back through facebookCppCallback with status 0 and their own event code; invite outcomes are only
 * logged.
 */
public class FacebookHelper {
	
	/**
	 * Starts false, is set only by the login callback and is cleared by logout, so a session the
	 * SDK kept from an earlier launch is not seen here until the login flow runs again.
	 */
	private boolean facebookLoginStatus = false;
	private CallbackManager facebookCallbackManager;
	private FacebookDialog facebookRequestDialog;

	/**
	 * Filled by the "me" request callback and read by buildFacebookUserInfo; the id is also
	 * preferred over the cached Profile when the friends request path is built.
	 */
	private String facebookUserId, facebookUserName, facebookUserEmail;	
	private static final String FACEBOOK_PUBLIC_PROFILE_PERM = "public_profile";
	private static final String FACEBOOK_EMAIL_PERM = "email";	
	private static FacebookHelper instance = null;
    /**
     * Created on first use and cleared at the start of each fetch; every page callback appends to
     * it, so overlapping fetches would add to the same list.
     */
    private ArrayList<String> facebookFriendList;
    /**
     * Static so that logFacebookEvent works without the instance; it stays null until start runs,
     * and events logged before then are dropped.
     */
    private static AppEventsLogger facebookLogger;

	/**
	 * Created on the first call; later calls return the same object, which holds the login flag
	 * and the cached user fields.
	 */
	public static FacebookHelper getInstance() {
		if (instance == null) {
			instance = new FacebookHelper();
		}
		return instance;
	}

	public void start(Application app) {
		LogUtils.D("Facebook SDK Initialization.");
		// The login and game-request callbacks are registered on this manager, so it must exist
		// before login or facebookInvite, and results reach it only when onActivityResult forwards
		// them.
		facebookCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(facebookCallbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						LogUtils.D("Fenvabex Facebook Login Success.");
						facebookLoginStatus = true;
						// The login success itself is not reported here; native code hears of it
						// only after the user fields arrive.
						requestFacebookUserInfo();
					}

					@Override
					public void onCancel() {
						LogUtils.D("Fenvabex Facebook Login Cancel.");
						onFacebookLoginCancel();
					}

					@Override
					public void onError(FacebookException exception) {
						LogUtils.D("Fenvabex Facebook Login Fail.");
						onFacebookLoginFailed();
						exception.printStackTrace();
					}
				});
        // activateApp records the launch; the logger built next is the one the static event
        // methods use.
        AppEventsLogger.activateApp(app);
        facebookLogger = AppEventsLogger.newLogger(app);
	}

	/**
	 * Login success reaches native code only from this callback. A failed request (no JSON
	 * object) reports a failed login.
	 */
	private void requestFacebookUserInfo() {
		// Asks the Graph API for the user behind the current access token; the call is
		// asynchronous, so the report reaches native code later, from the callback.
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,
											GraphResponse response) {
						if (object != null) {
							try {
								facebookUserId = object.getString("id");
								facebookUserName = object.getString("name");
								// Email is absent if that permission was declined; optString then
								// gives "", so no earlier user's email is reported. getString
								// throws for an absent id or name, and success is still reported.
								facebookUserEmail = object.optString("email");
								onFacebookLoginSuccess();
							} catch (JSONException e) {
								onFacebookLoginSuccess();
								e.printStackTrace();
							}
						} else {
							onFacebookLoginFailed();
						}

					}

				});
		Bundle params = new Bundle();
		// Limits the response to the three fields that the callback reads.
		params.putString("fields", "id,name,email");
		request.setParameters(params);
		request.executeAsync();
	}

	public void loginFacebookAccount() {
		if (!FacebookSdk.isInitialized()) {
			LogUtils.E("Facebook SDK is not initialized Successfully.");
			return;
		}
		// When the flag is already set, no dialog is shown and the existing token is reused to
		// fetch the user fields again.
		if (facebookLoginStatus) {
			LogUtils.D("Facebook Already Logged In. Read User Information And Pass To Game.");
			requestFacebookUserInfo();
		} else {
			List<String> permissionList = new ArrayList<>();
			permissionList.add(FACEBOOK_PUBLIC_PROFILE_PERM);
			permissionList.add(FACEBOOK_EMAIL_PERM);// add email permission
			
			// Opens the SDK login dialog on the current activity; its outcome comes back through
			// the callback registered in start.
			LoginManager.getInstance().logInWithReadPermissions(WJUtils.getInstance().getActivity(), permissionList);
		}
	}

	public void validateFacebookAccount(String action) {
		if (!FacebookSdk.isInitialized()) {
			LogUtils.E("Facebook SDK is not initialized Successfully.");
			return;
		}
		// check if already login to facebook
		if (facebookLoginStatus) {			
			// Both branches end in a user-info request while the flag is set, because
			// loginFacebookAccount also goes straight to requestFacebookUserInfo in that case;
			// only an unset flag leads to the login dialog.
			if(Profile.getCurrentProfile()==null)
			{
				loginFacebookAccount();
			}else {
				requestFacebookUserInfo();
			}
		} else {
			loginFacebookAccount();
		}
	}

	public void logoutFacebookAccount() {
		if (!FacebookSdk.isInitialized()) {
			LogUtils.E("Facebook SDK is not initialized Successfully.");
			return;
		}
		// Only the SDK session is cleared; cached user fields keep their
		// values.
		LoginManager.getInstance().logOut();
		facebookLoginStatus = false;
	}

	/**
	 * Reports status 0 with event 700101 and the built user string; failure and cancel use 700102
	 * and 700103 with an empty string.
	 */
	private void onFacebookLoginSuccess() {
		String userInfo = buildFacebookUserInfo();
		LogUtils.D("Fenvabex Facebook Success. Info : " + userInfo);
		facebookCppCallback(0, userInfo,
				700101);

	}

	private void onFacebookLoginFailed() {
		LogUtils.D("Fenvabex Facebook Failed.");
		facebookCppCallback(0, "",
				700102);
	}

	private void onFacebookLoginCancel() {
		LogUtils.D("Fenvabex Facebook Cancelled.");
		facebookCppCallback(0, "",
				700103);
	}

	/**
	 * Example: id "123", name "Player" and email "" give "id:123;name:Player", because the email
	 * part is added only when it is non-empty. A null id or name is appended as the text "null".
	 */
	private String buildFacebookUserInfo() {
		// format of the user info string
		// id:numericid;name:userdisplayname;email:userdisplayemail
		StringBuilder userInfo = new StringBuilder();
		userInfo.append("id:");
		userInfo.append(facebookUserId);
		userInfo.append(";name:");
		userInfo.append(facebookUserName);
		if (facebookUserEmail != null && facebookUserEmail.length() > 0) {
			userInfo.append(";email:");
			userInfo.append(facebookUserEmail);
		}
		return userInfo.toString();
	}

	public void getFacebookFriendList() {
		if (facebookFriendList == null) {
			facebookFriendList = new ArrayList<String>();
		}
		facebookFriendList.clear();
		// The loop body runs at most once: every path either breaks to the empty report below or
		// starts the request and returns, so the loop works as a block that can be left early.
		while (facebookLoginStatus) {
			AccessToken accessToken = AccessToken.getCurrentAccessToken();
			if (accessToken == null || accessToken.isExpired()) {
				break;
			}
			String userId = "";
			// The id cached by the last "me" request is used first; the SDK's current Profile is
			// the fallback when no user info has been fetched yet.
			if (facebookUserId != null && facebookUserId.length() > 0) {
				userId = facebookUserId;
			} else {
				Profile profile = Profile.getCurrentProfile();
				if (profile != null) {
					userId = profile.getId();
				}
			}
			if (userId == null || userId.length() == 0) {
				break;
			}
			String requestPath = "/" + userId + "/friends";
			// make graph request for friends data
			GraphRequest request = GraphRequest
					.newGraphPathRequest(
							AccessToken.getCurrentAccessToken(),
							requestPath, new GraphRequest.Callback() {
                                        @Override
                                        public void onCompleted(GraphResponse response) {
                                            // handle the result
                                            try {
                                                JSONObject jdata = response
                                                        .getJSONObject();
                                                // A failed request has no JSON object and adds no
                                                // friends.
                                                JSONArray data = jdata == null ? new JSONArray() : jdata
                                                        .getJSONArray("data");

                                                for (int i = 0; i < data
                                                        .length(); i++) {
                                                    JSONObject obj = data
                                                            .getJSONObject(i);
                                                    String id = obj
                                                            .getString("id");

                                                    facebookFriendList.add(id);
                                                }

                                                // Facebook Graph API results are paged,
                                                // therefore a paging
                                                // object will be returned in the GraphResponse
                                                // object if more than
                                                // one page results. This is where the
                                                // next page can be found.
                                                GraphRequest nextPageResultsRequest = response
                                                        .getRequestForPagedResults(
                                                                GraphResponse.PagingDirection.NEXT);

                                                // executeAndWait runs the next page on this thread
                                                // with this same callback, which appends its friends
                                                // and goes on until a page has no next link. The
                                                // return keeps the earlier pages from reporting a
                                                // partial list, so only the last page sends event
                                                // 700104.
                                                if (nextPageResultsRequest != null) {
                                                    nextPageResultsRequest.setCallback(this);
                                                    nextPageResultsRequest
                                                            .executeAndWait();
                                                    return;
                                                }
                                                facebookCppCallback(0, buildFriendListString(facebookFriendList), 700104);

                                            } catch (JSONException e) {
                                                // A malformed entry stops the reading of that page,
                                                // and the ids gathered so far, from this page and
                                                // earlier ones, are still reported.
                                                facebookCppCallback(
                                                                0,
                                                                buildFriendListString(facebookFriendList),
                                                                700104);
                                                e.printStackTrace();
                                            }
                                        }
                                    });
			request.executeAsync();
			return;
		}
		// Reached only when no friends request was made (no login, token or user id): the report
		// carries an empty string.
		facebookCppCallback(0, "",
				700104);
	}

	/**
	 * Joins the ids with commas and no trailing separator: for ["11","22","33"] the loop appends
	 * "11," and "22,", and the last id is added after it, giving "11,22,33". An empty list gives
	 * "".
	 */
	private String buildFriendListString(ArrayList<String> fbFriendList) {
		if (fbFriendList.size() == 0)
			return "";
		StringBuilder returnValue = new StringBuilder();
		for (int i = 0; i < fbFriendList.size() - 1; i++) {
			returnValue.append(fbFriendList.get(i));
			returnValue.append(",");
		}
		returnValue.append(fbFriendList.get(fbFriendList.size() - 1));
		return returnValue.toString();
	}

	/**
	 * Purchase events go to the purchase logger. Any other name is logged bare when paramList is
	 * empty, or with parameters read from alternating key and value tokens separated by "||".
	 */
	public static void logFacebookEvent(String eventName, String paramList) {
		if(facebookLogger == null) return;
		if(eventName.equals("Purchase")) {
			logFacebookPurchaseEvent(paramList);
		} else {
			if(paramList.length() == 0) {
				facebookLogger.logEvent(eventName);
                LogUtils.D("Facebook Event : " + eventName);
			} else {
				// Example: "level||5||mode||hard" splits into four tokens, giving the parameters
				// level="5" and mode="hard".
				String[] param = paramList.split("\\|\\|");
				Bundle eventParams = new Bundle();
				for(int i=0; i<param.length; i+=2) {
					eventParams.putString(param[i], param[i+1]);
				}
				facebookLogger.logEvent(eventName, eventParams);
                LogUtils.D("Facebook Event : " + eventName +" with Params : "+ paramList);
			}
		}
	}

	public static void logFacebookPurchaseEvent(String paramList) {
		String[] param = paramList.split("\\|\\|");
		// At least four tokens, meaning two key/value pairs, are needed; keys other than Price and
		// Currency are ignored.
		if(param.length<4) return;
		// USD is used unless a Currency pair names another ISO 4217 code.
		String currencyType = "USD";
		double purchasePrice = 0.0;
		Currency currency = Currency.getInstance(currencyType);
		for(int i=0; i<param.length; i+=2) {
			if(param[i].equals("Price")) {
				purchasePrice = Double.parseDouble(param[i+1]);
			} else if(param[i].equals("Currency")) {
				currencyType = param[i+1];
				currency = Currency.getInstance(currencyType);
			}
		}
		// A missing or zero price logs nothing; "Price||4.99||Currency||EUR" logs 4.99 EUR.
		if(purchasePrice > 0) {
			facebookLogger.logPurchase(BigDecimal.valueOf(purchasePrice), currency);
            LogUtils.D("Facebook Purchase Event : " + currency.toString() + " - " + purchasePrice);
		}
	}

	/**
	 * facebook invite
	 */
	public void facebookInvite() {
		// The dialog and its callback are made once and reused, so later invites do not register a
		// second callback; the dialog stays tied to the activity that was current at the first
		// call.
		if (facebookRequestDialog == null) {			
			facebookRequestDialog = new GameRequestDialog(WJUtils.getInstance().getActivity());
			facebookRequestDialog.registerCallback(facebookCallbackManager,
					new FacebookCallback<GameRequestDialog.Result>() {
						@Override
						public void onSuccess(GameRequestDialog.Result result) {
							LogUtils.D("Facebook Game Request Success. Request Id : "
									+ result.getRequestId());
						}
						@Override
						public void onCancel() {
							LogUtils.D("Facebook Game Request Canceled by user.");
						}
						@Override
						public void onError(FacebookException error) {
							LogUtils.D("Facebook Game Reqeust Failed. Error Message : "
									+ error.toString());
						}
					});
		}
		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage("Come play Fashion Fantasy with me.")
				.setTitle("Fashion Fantasy Invitation").build();
		// The outcomes of the request are only written to the log; nothing is sent to native code.
		facebookRequestDialog.show(content);
	}
	
	/**
	 * Forwards an activity result to the Facebook callback manager.
	 * @return true if the callback manager exists and received the result
	 * */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (facebookCallbackManager != null) {
			LogUtils.D("Facebook Callback Manager onActivityResult");
			// Unless the host activity forwards its results here, the login and invite callbacks
			// never fire.
			facebookCallbackManager.onActivityResult(requestCode, resultCode,
                    data);
			return true;
		}
		return false;
	}

	/**
	 * Implemented in native code; every call in this class passes status 0, and the event code
	 * tells success, failure, cancel and friend list apart.
	 */
	private static native void facebookCppCallback(int status, String info, int eventCode);

}
