/*
 * Runs the libGDX game inside an Android activity and supplies the platform services the game core
 * asks for. onCreate sets up the window and tracks the visible display frame, passing size changes
 * to AndroidView. It then builds a UnoGame subclass whose overrides hand each request to this
 * activity: sharing, store pages, ads, image picking, avatar upload and sign-in.
 * initSigninInterfaces must run before the run*Auth overrides, because it creates signinInterface.
 * Each sign-in run stores its UI callback in signInCallback, and onActivityResult completes it for
 * Google and VK results.
 */
package com.lorlemex.gdxug;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.lorlemex.gdxug.gcm.RegistrationIntentService;
import com.lorlemex.gdxug.net.http.HttpBaseCommand;
import com.mirator.AndroidPlatformSpec;
import com.mirator.Boast;
import com.mirator.gcm.android_bridge.AndroidGalleryOpener;
import com.mirator.gcm.android_bridge.AndroidView;
import com.mirator.gcm.AppState;
import com.mirator.gdx_core.ImageLoader;
import com.mirator.gdx_core.MiraTorGame;
import com.mirator.gdx_core.net.SigninInterface;
import com.mirator.gdx_core.net.websocket.GameConnector;
import com.mirator.gdx_core.util.AnalyticsImpl;
import com.mirator.gdx_core.util.BeanStoreManager;
import com.mirator.gdx_core.util.I18n;
import com.mirator.gdx_core.util.beans.game.IamInvited;
import com.mirator.gdx_core.util.beans.user.UserProfile;
import com.mirator.gdx_core.util.handler.UIObjectErrCallback;
import com.mirator.utils.Analytics;
import com.mirator.utils.EmailUtil;
import com.mirator.utils.ads.CustomAdRequestBuilder;
import com.mirator.utils.auth.GoogleAuthStrategy;
import com.mirator.utils.auth.LocalAuthStrategy;
import com.mirator.utils.auth.LocalAuthWithPhotoStrategy;
import com.mirator.utils.auth.VkAuthStrategy;
import com.mirator.utils.net.AndroidNetworkUtil;
import com.mirator.utils.net.http.AvatarUploader;
import com.mirator.utils.storage.AndroidStorageAdapter;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.util.VKUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AndroidLauncher extends AndroidApplication {
	/**
	 * Limit in pixels for avatar scaling. A bitmap is scaled only when both of its sides exceed
	 * this value, and then its shorter side becomes exactly this value.
	 */
	public static final int MAX_AVATAR_IMAGE_SIZE = 256;
	/**
	 * Shared by the gallery and camera pickers, onActivityResult (which reports the saved file
	 * path to it) and onRequestPermissionsResult. It is created during field initialization,
	 * before onCreate runs.
	 */
	AndroidGalleryOpener opener = new AndroidGalleryOpener(this);

	//request code for the Google Play Services error dialog
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	//VK application id
	private static final int VK_APP_ID = 0;

	MiraTorGame game;
	private AndroidView androidView;
	/**
	 * width and height hold the last known size of the visible display frame. onCreate sets them
	 * first, and the layout listener compares against them so AndroidView hears only real changes.
	 */
	private int width;
	private int height;
	private Context context;
	/**
	 * Built from the runtime class, so a subclass logs under its own simple name.
	 */
	private String LOG = getClass().getSimpleName();
	/**
	 * Holds only the most recently created ad unit. loadInterstitial replaces it, together with
	 * its listener, when a different unit id is requested.
	 */
	InterstitialAd mInterstitialAd;
	private AnalyticsImpl analytics;
	android.view.View rootView;

	/**
	 * Steps run in this order: window setup, size tracking, the game bridge, analytics and the
	 * singleton, storage for BeanStoreManager, one-shot preference flags, then initialize() starts
	 * libGDX. Image loader, ads and GCM come after. checkPlayServices reads a BeanStoreManager
	 * flag, so it runs after the storage adapter is installed.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Keeps the screen awake while the game runs. Accelerometer, compass and gyroscope are
		// turned off because no game code here reads them.
		config.useWakelock = true;
		config.useAccelerometer = false;
		config.useCompass = false;
		config.useGyroscope = false;

		// Requests full screen and clears the flag that would force the status bar to stay
		// visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);


		context = getApplicationContext();

		// The visible display frame is the part of the window not covered by system decorations,
		// so its height shrinks when the soft keyboard opens.
		rootView = getWindow().getDecorView().getRootView();
		Rect rootViewRect = new Rect();
		rootView.getWindowVisibleDisplayFrame(rootViewRect);
		width = rootViewRect.width();
		height = rootViewRect.height();
		androidView = new AndroidView(width,height);
		// The listener is added only on API 11 and higher. On older devices AndroidView keeps the
		// size measured above for the activity's whole lifetime.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// API 11+
			rootView.addOnLayoutChangeListener(new android.view.View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(android.view.View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					Rect rootViewRect = new Rect();
					rootView.getWindowVisibleDisplayFrame(rootViewRect);
					Log.i(LOG,"onLayoutChange " + rootViewRect.toString());
					// Layout passes happen often, so onSizeChange is called only when the frame
					// actually changes. For example, if the keyboard opens and the height drops
					// from 1920 to 1100, there is exactly one call with the new height.
					if (width != rootViewRect.width() || height != rootViewRect.height()){
						width = rootViewRect.width();
						height = rootViewRect.height();
						androidView.onSizeChange(width, height);
					}
				}
			});
		}


		// Anonymous subclass whose overrides send the game core's platform requests to this
		// activity's methods.
		game = new UnoGame(new AndroidPlatformSpec()){
			@Override
			public void uploadAvatar(String mediaFilePath, HttpBaseCommand.HttpAsyncResponse<String> handler) {
				AndroidLauncher.this.uploadAvatar(mediaFilePath, handler);
			}

			@Override
			public String getString(int resId){
				return AndroidLauncher.this.getString(resId);
			}

			@Override
			public void hideKeyboard() {
				AndroidLauncher.this.hideKeyboard();
			}

			@Override
			public void showToast(String text) {
				AndroidLauncher.this.toast(text);
			}

			/**
			 *
			 * @param data
			 *            appended to the email subject
			 */
			@Override
			public void openEmailDialog(String data) {
				AndroidLauncher.this.emailDialog(data);
			}
			
			/**
			 * share vk
			 */
			@Override
			public void shareVk() {
				AndroidLauncher.this.share_Vk();
				
			}

			/**
			 * share Odnoklassniki
			 */
			@Override
			public void shareOdnoklassniki() {
				AndroidLauncher.this.share_Odnoklassniki();
			}

			/**
			 * share Facebook
			 */
			@Override
			public void shareFacebook() {
				AndroidLauncher.this.share_Facebook();
			}

			/**
			 * share Whatsapp
			 */
			@Override
			public void shareWhatsapp() {
				AndroidLauncher.this.share_Whatsapp();
			}

			/**
			 * share Telegram
			 */
			@Override
			public void shareTelegram() {
				AndroidLauncher.this.share_Telegram();
			}

			/**
			 * share Twitter
			 */
			@Override
			public void shareTwitter() {
				AndroidLauncher.this.share_Twitter();
			}

			/**
			 * share Viber
			 */
			@Override
			public void shareViber() {
				AndroidLauncher.this.share_Viber();
			}

			/**
			 * opens game page in play market
			 */
			@Override
			public void openSelfPageOnPlayMarket() {
				AndroidLauncher.this.openPlayMarket(AndroidLauncher.this.getPackageName());
			}

			/**
			 * opens an app page in play market
			 * @param packageName any app package name
			 */			
			@Override
			public void openPageOnPlayMarket(String packageName) {
				AndroidLauncher.this.openPlayMarket(packageName);
				
			}

			@Override
			public void loadAd(String unitId, boolean show, Runnable onClose, Runnable onFailedToLoad) {
				AndroidLauncher.this.loadInterstitial(unitId, show, onClose, onFailedToLoad);
			}

			@Override
			public void showInterstitial() {
				AndroidLauncher.this.showInterstitial();
			}

			@Override
			public void chooseImageFromGallery(Runnable afterOk) {
				AndroidLauncher.this.getGalleryOpenerFilePath(afterOk);
			}

			@Override
			public void chooseImageFromCamera(Runnable afterOk) {
				AndroidLauncher.this.getCameraOpenerFilePath(afterOk);
			}

			@Override
			public String getImageFilePath() {
				return AndroidLauncher.this.getPathToImageFileFromGalleryOrCamera();
			}

			@Override
			public void openFbPage() {
				AndroidLauncher.this.openFbPage();
			}

			@Override
			public void openVkPage() {
				AndroidLauncher.this.openVkPage();
			}

			@Override
			public void openGplusPage() {
				AndroidLauncher.this.openGplusPage();
			}

			@Override
			public boolean checkAppInstalled(String packageName) {
				return AndroidLauncher.this.appInstalled(packageName);
			}

			@Override
			public void onFirstAuthorisation(GameConnector connector) {
				// The push token is read from default preferences under "gcm_token". If no token
				// is stored yet, nothing is sent to the connector.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AndroidLauncher.this);
				String token = preferences.getString("gcm_token", null);
				Log.d(LOG, "onFirstAuthorisation gcm token=" + token);
				if (token!=null){
					connector.trySendPushToken(token);
				}
			}

			@Override
			public void openUrl(String url) {
				AndroidLauncher.this.openUrl(url);
			}

			@Override
			public boolean hasInternet() {
				return AndroidNetworkUtil.hasInternet(AndroidLauncher.this);
			}

			@Override
			public void runLocalAuthWithPhotoUpload(String userName, String path, UIObjectErrCallback<String, UserProfile> signInUIcallback) {
				// signinInterface is null until initSigninInterfaces has run, so this override and
				// the two below depend on that call having happened first.
				AndroidLauncher.this.signinInterface.runLocalAuthWithPhotoUpload(userName, path, signInUIcallback);
			}

			@Override
			public void runGoogleAuth(UIObjectErrCallback<String, UserProfile> signInUIcallback) {
				AndroidLauncher.this.signinInterface.runGoogleAuth(signInUIcallback);
			}

			@Override
			public void runVkAuth(final UIObjectErrCallback<String, UserProfile> signInUIcallback) {
				// The VK path switches to the UI thread before calling the sign-in interface. The
				// Google path runs on the caller's thread.
				AndroidLauncher.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AndroidLauncher.this.signinInterface.runVkAuth(signInUIcallback);
					}
				});
			}

			@Override
			public void initSigninInterfaces() {
				Log.i(LOG, "initInLibgdxContext VK SDK. Creating message to UI thread");
				//init VK SDK on UI thread
				AndroidLauncher.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i(LOG, "initInLibgdxContext VK SDK");
						VKSdk.initialize(AndroidLauncher.this, VK_APP_ID, null);
					}
				});

				AndroidLauncher.this.signinInterface = new SigninInterface() {
					@Override
					public void runVkAuth(final UIObjectErrCallback<String, UserProfile> signInUIcallback) {
						AndroidLauncher.this.signInCallback = signInUIcallback;
						VKAccessToken vkAccessToken = VKAccessToken.currentToken();
						// With no token or an expired one, the VK login screen is opened and the
						// outcome arrives in onActivityResult. Otherwise the stored token and user
						// id go straight to runVkAuthStrategy.
						if (vkAccessToken == null || vkAccessToken.isExpired()) {
							AndroidLauncher.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									VKSdk.login(AndroidLauncher.this, "wall");
								}
							});
						} else {
							AndroidLauncher.this.runVkAuthStrategy(vkAccessToken.accessToken, vkAccessToken.userId, AndroidLauncher.this.signInCallback);
						}
					}

					@Override
					public void runGoogleAuth(UIObjectErrCallback<String, UserProfile> signInUIcallback) {
						AndroidLauncher.this.signInCallback = signInUIcallback;
						// Asks for an ID token for the client id stored in resources. Request code
						// 123 here is the one onActivityResult checks to find the Google result.
						GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.google_authclient_id)).build();
						Intent signInIntent = GoogleSignIn.getClient(AndroidLauncher.this, gso).getSignInIntent();
						AndroidLauncher.this.startActivityForResult(signInIntent, 123);
					}

					@Override
					public void runLocalAuth(final String validName, final String pass, final UIObjectErrCallback<String, UserProfile> signInUIcallback) {
						AndroidLauncher.this.signInCallback = signInUIcallback;
						// Runs the local strategy on the caller's thread, unlike the photo-upload
						// variant below, which is posted to the UI thread.
						new LocalAuthStrategy(validName, pass, AndroidLauncher.this, signInUIcallback).execute();
					}

					@Override
					public void runLocalAuthWithPhotoUpload(final String validName, final String path, final UIObjectErrCallback<String, UserProfile> signInUIcallback) {
						AndroidLauncher.this.signInCallback = signInUIcallback;
						AndroidLauncher.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LocalAuthWithPhotoStrategy strategy = new LocalAuthWithPhotoStrategy(validName, path,
										AndroidLauncher.this, signInUIcallback);
								// The strategy authenticates against the HTTP origin of the
								// default GameConnector.
								strategy.setServerHttpOriginToAuthenticate(GameConnector.getDefault().getServerHttpOrigin());
								strategy.execute();

							}
						});
					}
				};
			}

			@Override
			public String getSystemLocaleCode() {
				// On API 24 and higher the first entry of the locale list is used; older devices
				// read the single locale field. Only the language part is returned, for example
				// "ru" for ru_RU.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					return AndroidLauncher.this.context.getResources().getConfiguration().getLocales().get(0).getLanguage();
				} else {
					return AndroidLauncher.this.context.getResources().getConfiguration().locale.getLanguage();
				}
			}

			@Override
			public float textSizeSmallSwDp() {
				AndroidLauncher.this.getScreenSizeInchesAndroid();
				return 0f;
			}
		};

		// Analytics is attached to the game before initAsSingleton, and the storage adapter is
		// installed before anything below reads BeanStoreManager.
		analytics = Analytics.init(this, R.xml.global_tracker);
		game.analytics = analytics;
		game.initAsSingleton();
		AndroidStorageAdapter androidStorageAdapter = new AndroidStorageAdapter();
		androidStorageAdapter.init(this);
		BeanStoreManager.initStorageAdapter(androidStorageAdapter);

		// getExternalCacheDir can return null, for example when shared storage is unavailable. In
		// that case the internal cache is used, the same choice createAvatarFile makes.
		File avatarCacheDir = getExternalCacheDir();
		if (avatarCacheDir == null) {
			avatarCacheDir = getCacheDir();
		}
		game.setApplicationBundle(androidView);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// One-shot flags: each is removed as soon as it is read, so it affects only this launch.
		// For example, "_need_logout" = true sets game.flagLogout, and the next launch reads the
		// default false.
		if (prefs.getBoolean("_need_logout", false)) {
			game.flagLogout = true;
			prefs.edit().remove("_need_logout").apply();
		}
		/*
		Flag indicates need to update stickers list
		 */
		if (prefs.getBoolean("_stickers_upd", false)) {
			game.flagUpdStickers = true;
			prefs.edit().remove("_stickers_upd").apply();
		}
		Log.d(LOG, "game peripheral modules init done");
		Log.d(LOG, "game initialize() call");
		// Starts libGDX with the game and config. Gdx.graphics, used in getScreenSizeInches below,
		// is available only after this call.
		initialize(game, config);
		ImageLoader.init(avatarCacheDir.getAbsolutePath());

		MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000");

		Log.d(LOG, "ads initialised");
		// Logs the signing certificate fingerprints the VK SDK reports for this package. The
		// result may be null, so it is checked first.
		String[] spVkFingerPrints = VKUtil.getCertificateFingerprint(this, this.getPackageName());
		if (spVkFingerPrints!=null){
			Log.e(LOG, "fingerprints " + spVkFingerPrints.length);
			for (String item : spVkFingerPrints) {
				Log.e(LOG, "fingerprints " + item);
			}
		}

		// GCM registration starts only when Play Services reports SUCCESS. Otherwise
		// checkPlayServices may show its dialog or finish the activity.
		if (checkPlayServices()) {
			// Start GCM
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}

		// Diagnostic only: logs the screen diagonal measured through the Android display metrics
		// and through libGDX.
		Log.w(LOG, "screen size in inches:");
		Log.w(LOG, "\t\t\tandroid: "+ getScreenSizeInchesAndroid());
		Log.w(LOG, "\t\t\tglobal: "+ getScreenSizeInches());
	}

	/**
	 * Shared end point for both VK paths: a token that is still valid, and a token returned by the
	 * login screen in onActivityResult.
	 */
	protected void runVkAuthStrategy(String token, String user_id, UIObjectErrCallback<String, UserProfile> callback) {
		new VkAuthStrategy(token, AndroidLauncher.this, user_id, callback).execute();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				boolean shown = BeanStoreManager.getBoolean("googleplay:errordialog");
				if (!shown){
					GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST)
							.show();
					BeanStoreManager.setBooleanValue("googleplay:errordialog",true);
				}
			} else {
				Log.i(LOG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * The email text passed to EmailUtil is package/versionName/data, for example
	 * "com.lorlemex.gdxug/<versionName>/<data>". It is sent to the address in
	 * R.string.reports_email on the UI thread.
	 */
	public void emailDialog(final String data){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context ctx = AndroidLauncher.this.getApplicationContext();
				String ver = ctx.getPackageName()+"/"+AndroidLauncher.this.game.platformSpec.versionName();
				EmailUtil.sendEmail(ctx, ver + "/" + data, R.string.reports_email);
			}
		});
	}

	public void getCameraOpenerFilePath(Runnable afterOk) {
		opener.getCameraImagePath(afterOk);
	}

	/**
	 * Converts dp to pixels with the screen density and truncates by the int cast. For example, 10
	 * dp at density 2.0 gives 20 px, and 15 dp at density 1.5 gives 22 px.
	 */
	public int dpToPixel(int val){
		return (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, val, getResources().getDisplayMetrics());
	}
	
	public void getGalleryOpenerFilePath(Runnable afterOk) {
		opener.getGalleryImagePath(afterOk);
	}

	/**
	 * Returns whatever path the opener last received through onImagePathReady from
	 * onActivityResult.
	 */
	public String getPathToImageFileFromGalleryOrCamera() {
		return opener.getCurrentImagePath();
	}

	/**
	 * Holds the callback of the sign-in most recently started. onActivityResult reports Google and
	 * VK outcomes to it, so only one sign-in can be pending at a time.
	 */
	private UIObjectErrCallback<String, UserProfile> signInCallback;
	public SigninInterface signinInterface;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LOG,"onActivityResult "+requestCode + " " + resultCode);
		//proceed signin intent result
		if(requestCode == 123) {
			if(resultCode == RESULT_OK) {
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

				try {
					GoogleSignInAccount account = task.getResult(ApiException.class);
					new GoogleAuthStrategy(account, AndroidLauncher.this, signInCallback).execute();
				} catch (ApiException e) {
					Log.w(LOG, "signInResult:failed code=" + e.getStatusCode());
					toast(e.getLocalizedMessage());
				}
			} else if (resultCode == RESULT_CANCELED && signInCallback!=null) {
				signInCallback.onError("CANCELLED");
			}
		} else if (requestCode == 10485) {
			if(resultCode == RESULT_OK) {
				try{
					// VKSdk.onActivityResult returns false when it did not handle the result, and
					// only then does the activity's own super handling run.
					if(!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
						@Override
						public void onResult(VKAccessToken res) {
							Log.i(LOG,"vk auth ok "+res.accessToken);
							runVkAuthStrategy(res.accessToken, res.userId, signInCallback);
						}
						@Override
						public void onError(VKError error) {
							Log.i(LOG,"vk auth error "+error.toString());
							signInCallback.onError(error.toString());
						}
					})) {
						super.onActivityResult(requestCode, resultCode, data);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			} else {
				signInCallback.onError("CANCELLED");
			}
		}

		switch (requestCode) {
		case AndroidGalleryOpener.SELECT_IMAGE_GALLERY:
			//from gallery
			if (resultCode == Activity.RESULT_OK) {
				// The picked image is decoded at full size, scaled by
				// resizeImageIfNeededAndSaveToFile into avatar.png, and its path is handed to the
				// opener.
				Uri selectedImageUri = data.getData();
				
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
					Log.i(LOG, "bitmap " + (bitmap == null));
					String path = resizeImageIfNeededAndSaveToFile(bitmap, createAvatarFile()).getAbsolutePath();
					opener.onImagePathReady(path);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;

		case AndroidGalleryOpener.SELECT_IMAGE_CAMERA: 
			//from camera
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Reads the bitmap from the result's "data" extra. If the extras or the bitmap
					// are missing, the resulting NullPointerException is caught and shown as an
					// error toast.
					Bitmap photo = (Bitmap) data.getExtras().get("data"); 
					Log.i(LOG, "photo==null " + (photo == null));
					String path = resizeImageIfNeededAndSaveToFile(photo, createAvatarFile()).getAbsolutePath();
					opener.onImagePathReady(path);
				}
				catch (NullPointerException e) {
					toast(R.string.error_avatar_identify);
				}
			}
			break;
		default:
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {

		opener.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Always the same file name in the chosen cache directory, so each new pick or photo
	 * overwrites the previous avatar.
	 */
	public File createAvatarFile(){
		File avatarCacheDir = getExternalCacheDir();
		if (avatarCacheDir == null) {
			avatarCacheDir = getCacheDir();
		}
		return new File(avatarCacheDir.getAbsolutePath(), "avatar.png");
	}
	
	/**
	 * Scales only when both sides exceed 256: the shorter side becomes 256 and the longer keeps
	 * the aspect ratio, with integer division. For example, 1000x800 gives destH 256 and destW
	 * 1000*256/800 = 320. 300x200 is left at its size.
	 */
	protected File resizeImageIfNeededAndSaveToFile(Bitmap bitmap, File f)
	{	
		int destSize = MAX_AVATAR_IMAGE_SIZE;
		int srcW = bitmap.getWidth(), srcH = bitmap.getHeight();
		int destW = srcW, destH = srcH;
		Log.d(LOG, "src bitmap: "+srcW+"x"+srcH+", destSize="+destSize+"x"+destSize);
		if (srcH > destSize && srcW > destSize) {
			
			if (srcW < srcH) {
				destW = destSize;
				destH = srcH * destW / srcW;
			}
			else {
				destH = destSize;
				destW = srcW * destH / srcH;
			}
		}
		Log.w(LOG,"input bitmap "+srcW+"x"+srcH+" aspect ratio="+(float)srcW/srcH);
		Log.w(LOG,"resizing bitmap to "+destW+"x"+destH+" aspect ratio="+(float)destW/destH);
		try {
			Bitmap resizedbitmap = Bitmap.createScaledBitmap(bitmap, destW, destH, true);
			FileOutputStream fos = new FileOutputStream(f);
			// Written as JPEG at quality 85. On any exception a toast is shown, and the same File
			// is still returned below.
			resizedbitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			fos.flush();
			fos.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			toast(R.string.error_avatar_resize);
		}
		return f;
	}
	
    /**
     * Dropped when the app is not in the foreground. Otherwise it is posted through the activity's
     * handler and shown centered through Boast.
     */
    public void toast(final String text){
        if (isAppInForeground()){
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Toast toast = Toast.makeText(AndroidLauncher.this, text, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    new Boast(toast).show();
                }
            });
        }
    }
    
    /**
     * Same as the String overload, but takes a string resource id.
     */
    public void toast(final int resId){
        if (isAppInForeground()){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(AndroidLauncher.this, resId, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    new Boast(toast).show();
                }
            });
        }
    }

	@Override
	protected void onResume() {
		Log.w(LOG, "onResume called");
		super.onResume();
		// An invite that came while the app was in the background is handed on as the foreground push path does, once the
		// game has resumed its screen (posted runnables run after that).
		final IamInvited invite = AcraApplication.getInstance().getPendingInvite();
		if (invite != null) {
			AcraApplication.getInstance().setPendingInvite(null);
			postRunnable(new Runnable() {
				@Override
				public void run() {
					GameConnector.getDefault().handleObjectCommandGdxThread("push:invited", invite);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Web store link for this package, appended to every share text below.
	 */
	private String getMarketUrl(){
		return "http://play.google.com/store/apps/details?id=" + getPackageName();
	}

	/**
	 * Targets the VK send activity by explicit package and class name. tryStart shows a toast when
	 * that activity is not installed.
	 */
	public void share_Vk(){
		runOnUiThread( new Runnable() {
			public void run() {
				Intent sendMessageIntent = new Intent(Intent.ACTION_SEND);
				sendMessageIntent.setType("text/plain");
				sendMessageIntent.putExtra(Intent.EXTRA_TEXT, I18n.get("share_text")+"\n"+getMarketUrl());
				sendMessageIntent.setClassName ("com.vkontakte.android", "com.vkontakte.android.SendActivity");
				tryStart(sendMessageIntent);
			}
		});
	}
	
	public void share_Odnoklassniki(){
		runOnUiThread( new Runnable() {
			public void run() {
				Intent sendMessageIntent = new Intent(Intent.ACTION_SEND);
				sendMessageIntent.setType("text/plain");
				sendMessageIntent.putExtra(Intent.EXTRA_TEXT, I18n.get("share_text")+"\n"+getMarketUrl());
				sendMessageIntent.setPackage("ru.ok.android");
				tryStart(sendMessageIntent);
			}
		});
	}

	/**
	 * Queries every activity that accepts plain-text sends and starts each one whose class name
	 * contains "facebook". The "not installed" toast appears only when none was started.
	 */
	public void share_Facebook(){
		runOnUiThread( new Runnable() {
			public void run() {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, I18n.get("share_text") + "\n" + getMarketUrl());

				final PackageManager pm = getContext().getPackageManager();
				final List activityList = pm.queryIntentActivities(shareIntent, 0);
				boolean found = false;
				for (final Object app : activityList) {
					final ResolveInfo resolveInfo = (ResolveInfo) app;
					if (resolveInfo.activityInfo.name.contains("facebook")) {
						final ActivityInfo activity = resolveInfo.activityInfo;
						final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
						shareIntent.setComponent(name);
						try {
							getContext().startActivity(shareIntent);
							found = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (!found) toast(R.string.app_not_installed);
			}
		});
	}

	public void share_Whatsapp(){
		runOnUiThread( new Runnable() {
			public void run() {
				Intent sendMessageIntent = new Intent(Intent.ACTION_SEND);
				sendMessageIntent.setType("text/plain");
				sendMessageIntent.putExtra(Intent.EXTRA_TEXT, I18n.get("share_text")+"\n"+getMarketUrl());
				sendMessageIntent.setPackage("com.whatsapp");
				tryStart(sendMessageIntent);
			}
		});
	}

	/**
	 * Resolves the intent first, so a missing target app gives a toast rather than an exception.
	 * Exceptions thrown while starting are only logged.
	 */
	private void tryStart(Intent sendMessageIntent) {
		if (getPackageManager().resolveActivity(sendMessageIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
			try {
				startActivity(sendMessageIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			toast(R.string.app_not_installed);
		}
	}

	/**
	 * Built and started on the calling thread without runOnUiThread. Apart from that and the
	 * package, it matches share_Whatsapp.
	 */
	public void share_Telegram(){		
		Intent telegram_intent = new Intent(Intent.ACTION_SEND);
		telegram_intent.setType("text/plain");
		telegram_intent.putExtra(Intent.EXTRA_TEXT, I18n.get("share_text")+"\n"+ getMarketUrl());
		telegram_intent.setPackage("org.telegram.messenger");
		tryStart(telegram_intent);
	}

	public void share_Twitter(){		
		// Opens the tweet web intent through ACTION_VIEW, with the share text and store link put
		// directly into the text parameter.
		String tweetUrl = "http://www.twitter.com/intent/tweet?text="+I18n.get("share_text")+"\n"+getMarketUrl();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(tweetUrl));
		startActivity(intent);
	}

	public void share_Viber(){		
		Intent viber_intent = new Intent(Intent.ACTION_SEND);
		viber_intent.setType("text/plain");
		viber_intent.putExtra(Intent.EXTRA_TEXT, I18n.get("share_text")+"\n"+getMarketUrl());
		viber_intent.setPackage("com.viber.voip");
		tryStart(viber_intent);
	}
	
	public void openPlayMarket(final String packageName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent rate = rateIntentForUrl("market://details", packageName);
					startActivity(rate);
				} catch (ActivityNotFoundException e) {
					Intent rate = rateIntentForUrl("http://play.google.com/store/apps/details", packageName);
					startActivity(rate);
				}
			}
		});
	}

	private static Intent rateIntentForUrl(final String url, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, packageName)));
		// NO_HISTORY keeps the store out of the back stack. MULTIPLE_TASK with NEW_DOCUMENT opens
		// it as a separate task.
		int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
		intent.addFlags(flags);
		return intent;
	}

	/**
	 * When the requested unit id matches the current ad, only a new request is made. The existing
	 * listener keeps the show, onClose and onFailedToLoad values from when that ad was created.
	 */
	public void loadInterstitial(final String adUnitId, final boolean show, final Runnable onClose, final Runnable onFailedToLoad) {
		Log.i(LOG, "loadInterstitial " + adUnitId);
		if (mInterstitialAd!=null && mInterstitialAd.getAdUnitId().equals(adUnitId)){
			requestAd();
		} else {
			// Create the InterstitialAd and set the adUnitId.
			mInterstitialAd = new InterstitialAd(context);
			mInterstitialAd.setAdUnitId(adUnitId);
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.i(LOG, "ad loaded " + adUnitId);
					analytics.sendGAEvent("ads", "load ok", adUnitId);
					// With show set, the ad is displayed as soon as it loads. Otherwise it waits
					// for an explicit showInterstitial call.
					if (show) showInterstitial();
				}
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					Log.i(LOG, "ad closed");
					analytics.sendGAEvent("ads", "closed", adUnitId);
					// Game callbacks are posted to the libGDX thread, because ad events arrive on
					// Android's thread.
					if (onClose!=null)
						Gdx.app.postRunnable(onClose);
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Log.i(LOG, "ad failed to load " + adUnitId + " " + errorCode);
					if (onFailedToLoad!=null) {
						Gdx.app.postRunnable(onFailedToLoad);
					}
					analytics.sendGAEvent("ads", ""+errorCode, adUnitId);
				}
			});
			requestAd();
		}
	}

	/**
	 * The uploader is constructed on the UI thread. Construction is the only step taken here, so
	 * it starts its own work.
	 */
	public void uploadAvatar(final String mediaFilePath, final HttpBaseCommand.HttpAsyncResponse<String> handler) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AvatarUploader(mediaFilePath, handler);
			}
		});
	}

	/**
	 * Builds the request and logs the attempt on the calling thread, then loads on the UI thread.
	 * mInterstitialAd must already be set.
	 */
	private void requestAd() {
		final AdRequest adRequest = CustomAdRequestBuilder.build();
		analytics.sendGAEvent("ads","try_load",mInterstitialAd.getAdUnitId());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mInterstitialAd.loadAd(adRequest);
			}
		});
	}
	
	public void showInterstitial(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing when there is no ad or it has not finished loading. A shown ad is
				// logged to analytics as a screen change.
				if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
					Log.i(LOG, "showInterstitial ready");
					Log.i(LOG, "showing Interstitial...");
					mInterstitialAd.show();
					analytics.sendScreenChangeEvent("com.google.android.gms.ads.AdActivity");
				}
			}
		});
	}

	/**
	 * Describes whether the app is in the foreground.
	 */
	public boolean isAppInForeground() {
		// Delegates to AppState, and toast uses it to drop messages while the app is in the
		// background.
		return AppState.isInForeground(this);
	}
	public void hideKeyboard() {
		// Uses libGDX's input to hide the on-screen keyboard.
		input.setOnscreenKeyboardVisible(false);
	}

	public void openFbPage(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Opens the fixed page URL in whichever app handles ACTION_VIEW.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.facebook.com/example-page"));
				startActivity(intent);
			}
		});
	}

	public void openVkPage(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Opens the fixed VK page URL through ACTION_VIEW.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://vk.com/example_page"));
				startActivity(intent);
			}
		});
	}

	public void openGplusPage(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Opens the fixed community URL through ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/communities/000000000000000000000")));
			}
		});
	}

	/**
	 * Returns true when the package manager knows the package name; NameNotFoundException yields
	 * false.
	 */
	public boolean appInstalled(String packageName){
		PackageManager pm = getPackageManager();
		try {
			pm.getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	/**
	 * Any failure to start the view intent, including a URL nothing can open, ends in a short
	 * toast.
	 */
	public void openUrl(final String url){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
					toast("Cannot open link");
				}
			}
		});
	}

	public float getScreenSizeInches() {
		Graphics.Monitor monitor = Gdx.graphics.getPrimaryMonitor();
		Graphics.DisplayMode displayMode = Gdx.graphics.getDisplayMode(monitor);
		// libGDX density is dpi/160, so multiplying by 160 gives dots per inch. For example,
		// 1080x1920 at density 3.0 is 2.25x4.0 inches, a diagonal of about 4.59.
		float density = Gdx.graphics.getDensity() * 160f;
		float widthInches = displayMode.width / density;
		float heightInches = displayMode.height / density;
		return (float) Math.sqrt(Math.pow(widthInches, 2)+Math.pow(heightInches, 2));
	}

	public float getScreenSizeInchesAndroid() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Uses the physical xdpi and ydpi for each axis. For example, 1080x1920 at 440 dpi is
		// 2.45x4.36 inches, a diagonal of about 5.0.
		float x = dm.heightPixels/dm.ydpi;
		float y = dm.widthPixels/dm.xdpi;
		return (float) Math.sqrt((x * x) + (y * y));
	}

}
