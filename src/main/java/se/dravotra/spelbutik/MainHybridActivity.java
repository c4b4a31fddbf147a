/*
 * Hosts the app's web-based main screen. It shows a splash, asks Firebase for a messaging token,
 * builds a start URL from that token, loads it in a HybridFragment, and hides the splash once a
 * page finishes. onCreate injects dependencies, binds views, starts the startup manager outside
 * debug builds and routes the launch intent through notification handling; a notification URL
 * found there is loaded right away, and the token result then skips the start URL. As the web view
 * works, it calls back here to pick status-bar colors, show an error overlay with retry and
 * cancel, decide internal versus external URLs and switch orientation.
 */
package se.dravotra.spelbutik;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.core.anim.SplashAnimator;
import app.core.config.UrlConfig;
import app.push.AdobePushHandler;
import app.core.push.StartUrlBuilder;
import app.core.startup.StartupCallback;
import app.core.startup.StartupManager;
import app.core.url.UrlHandler;

import javax.inject.Inject;
import javax.inject.Named;

import kotlin.Pair;

import se.dravotra.errorpresenter.ErrorPolicy;
import se.dravotra.errorpresenter.ErrorPresenterListener;
import se.dravotra.errorpresenter.OverlayErrorPresenter;
import se.dravotra.errorpresenter.WebViewErrorTranslator;
import se.dravotra.hybrid.HybridRequest;
import se.dravotra.hybrid.HybridRequestListener;
import se.dravotra.hybrid.SvsWebView;
import se.dravotra.hybrid.UrlLoadingHook;
import se.dravotra.logger.luna.LunaLogger;
import se.dravotra.notifications.LegacyToken;
import se.dravotra.notifications.NotificationAction;
import se.dravotra.notifications.NotificationData;
import se.dravotra.notifications.NotificationHelper;
import se.dravotra.notifications.NotificationPermissionController;
import se.dravotra.notifications.NotificationPresenter;
import se.dravotra.pushnotifications.fcm.GcmTokenStore;
import se.dravotra.tools.ConnectionInfo;
import se.dravotra.tools.DeviceInfo;
import se.dravotra.tools.color.ColorUtils;
import se.dravotra.tools.logging.Logger;
import se.dravotra.tools.statusbar.StatusBarColorAnimator;
import se.dravotra.tools.url.UrlValidator;
import se.dravotra.tur.R;

public class MainHybridActivity extends AppCompatActivity implements UrlLoadingHook, StartupCallback, HybridRequestListener {

    @Inject Logger logger;
    @Inject UrlHandler urlHandler;
    @Inject ConnectionInfo connectivity;
    @Inject @Named("main") UrlConfig mainUrls;
    @Inject @Named("swagger") UrlConfig swaggerUrls;
    @Inject StartUrlBuilder startUrlBuilder;
    @Inject LunaLogger lunaLogger;
    @Inject NotificationHelper notificationHelper;
    @Inject StatusBarColorAnimator statusBarColorAnimator;
    @Inject ColorUtils colorUtils;
    @Inject UrlValidator urlValidator;
    @Inject DeviceInfo deviceInfo;
    @Inject StartupManager startupManager;
    @Inject SharedPreferences preferences;
    @Inject GcmTokenStore gcmTokenStore;
    @Inject AdobePushHandler adobePushHandler;
    @Inject NotificationManagerCompat notificationManager;
    @Inject NotificationPresenter notificationPresenter;
    /**
     * Not injected: onCreate builds it from the application's dependencies after the injection
     * step.
     */
    NotificationPermissionController notificationPermissionController;

    /**
     * The fragment from the latest loadStartUrl call; it stays null until a start or notification
     * URL has been loaded, which urlBegunLoading checks for.
     */
    private HybridFragment hybridFragment;

    @Bind(R.id.activity_base_root) ViewGroup root;
    @Bind(R.id.activity_base_error_container) ViewGroup errorContainer;
    @Bind(R.id.activity_base_fragment_container) ViewGroup fragmentContainer;

    // splash overlay
    private View splashView;
    /**
     * Set by handleFcmResult on success or failure; once it is true, onFcmTokenReceived ignores
     * any further token.
     */
    private boolean fcmHandled = false;
    /**
     * Set once an intent carried a notification URL, so the token result does not handle it again.
     */
    private boolean notificationIntentHandled = false;

    /**
     * Whatever sits in the fragment container must be a BaseFragment or this cast throws;
     * loadStartUrl, the only caller of showFragment, passes a HybridFragment. Returns null before
     * the first fragment is committed.
     */
    private BaseFragment currentFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.activity_base_fragment_container);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
        final String[] permissions, final int[] grantResults) {
        // In debug builds every result goes straight to super; otherwise the startup manager sees
        // it first, and super runs only when the manager returns false.
        if (BuildConfig.DEBUG
            || !startupManager.handlePermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult: " + requestCode);
        // Only the startup manager's own request code goes to it, and only outside debug builds.
        if (BuildConfig.DEBUG || requestCode != StartupManager.REQUEST_INSTALL_UNKNOWN_APPS) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // resultCode and data are not passed on; the manager is only told that its request
            // came back.
            startupManager.handleActivityResult();
        }
    }

    /**
     * Handle result
     * @param token FCM token
     * @param success false if operation failed
     */
    private void handleFcmResult(String token, String oldToken, boolean success) {
        // The token callbacks are not tied to the activity lifecycle, so a result can arrive after
        // the activity is gone, and it is dropped then.
        if (isDestroyed()) {
            return;
        }
        // Set before the start URL check, so a later token callback is ignored even when a
        // notification URL was already loaded.
        fcmHandled = true;
        logger.debug("handleFcmResult, token: " + token + ", success: " + success);

        String mainUrl = mainUrls.getBaseUrl();
        String appName = getString(R.string.fcm_appname);
        String appType = getString(R.string.fcm_apptype);

        // On success, both the new token and the previously stored token go into the start URL;
        // after a failure, the URL is built with no token. Either way, appendAppInfo then adds the
        // app name and type from string resources and the version label.
        String baseUrl = success ? startUrlBuilder.createStartUrl(this, mainUrl, token, oldToken) : startUrlBuilder.createStartUrlWithoutToken(this,mainUrl);
        String startUrl = startUrlBuilder.appendAppInfo(baseUrl, appName, appType, "3.1.369-151");

        // When an intent has already loaded a notification URL, the start URL is built but neither
        // logged nor loaded.
        if(!notificationIntentHandled) {
            logger.debug("Using start URL: " + startUrl);
            loadStartUrl(startUrl);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private boolean handleNotificationIntent() {
        final Intent intent = getIntent();

        notificationHelper.handleIntent(intent);

        final Pair<NotificationData, NotificationAction> data = notificationHelper.parseIntent(intent);
        final NotificationData notificationData = data.getFirst();

        adobePushHandler.trackClick(notificationData);

        final LegacyToken legacyToken = notificationData == null ? null : notificationData.getLegacyToken();
        final String legacyTokenUrl = legacyToken == null ? null : legacyToken.getUrl();

        // URL priority is the action's URL first, then the deeplink, then the legacy token URL.
        // For example, with no action and a deeplink present, the deeplink wins even when a legacy
        // token URL also exists. A non-null action whose URL is null still wins, leaving url null.
        final NotificationAction action = data.getSecond();
        final String url;
        if (action != null) {
            url = action.getUrl();
        } else if (notificationData != null && notificationData.getDeeplink() != null) {
            url = notificationData.getDeeplink();
        } else {
            url = legacyTokenUrl;
        }

        if (url != null) {
            // The URL is resolved against the main URL config before validation, and only a valid
            // result is tracked and loaded.
            final String resolvedUrl = mainUrls.resolveUrl(url);
            logger.debug("notification intent start url: " + resolvedUrl);
            if (urlValidator.isValid(resolvedUrl)) {
                lunaLogger.trackPageView(resolvedUrl);
                loadStartUrl(resolvedUrl);
            } else {
                String errorMessage = getString(R.string.luna_log_error_not_valid_notification_url) + resolvedUrl;
                lunaLogger.log(this.getClass().getName(), 1, errorMessage);
                logger.warning(errorMessage);
            }

            // Returns true whenever a URL was found, valid or not, so onNewIntent marks the intent
            // as handled and handleFcmResult won't load the start URL.
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    private void hideSplash() {
        try {
            // urlFinishedLoading calls this after every page; the visibility check decides whether
            // the animation starts. The fragment container goes to SplashAnimator along with the
            // splash and its icon.
            if (splashView != null && splashView.getVisibility() == View.VISIBLE) {
                logger.debug("hideSplash");

                final View icon = splashView.findViewById(R.id.overlay_splash_icon);

                final SplashAnimator animator = new SplashAnimator();
                // onSplashHidden runs when the animator calls back, and that is where startup
                // proceeds.
                animator.hide(splashView, icon, fragmentContainer, this::onSplashHidden);
            }
        } catch (Exception e) {
            logger.error("Failed to hide splash", e);
            finish();
        }
    }

    private void onSplashHidden() {
        // In debug builds the startup manager was never started in onCreate, so it isn't told to
        // proceed either.
        if (!BuildConfig.DEBUG) {
            startupManager.proceed();
        }
    }

    // @section Hybrid communication

    @Override
    public void urlBegunLoading(String url) {
        // Passed to the status-bar animator as a fallback alongside the URL's branding color.
        int fallbackFlagColorRes = R.color.brand_200;
        int fallbackFlagColor = ContextCompat.getColor(this, fallbackFlagColorRes);

        int flagColor = urlHandler.getBrandingColor(url);
        logger.debug("urlBegunLoading: " + url + ", brandingColor: #" + Integer.toHexString(flagColor));

        statusBarColorAnimator.animateStatusBarColor(getWindow(), flagColor, fallbackFlagColor);

        if (hybridFragment != null) {
            // The refresh spinner gets the branding color darkened by colorUtils with factor 0.60;
            // before any fragment exists, only the status bar changes.
            float darkenFactor = 0.60f;
            int darkenedFlagColor = colorUtils.darken(flagColor, darkenFactor);
            hybridFragment.setRefreshColor(darkenedFlagColor);
        }
    }

    @Override
    public void urlFinishedLoading(String url) {
        logger.debug("urlFinishedLoading: " + url);
        hideSplash();
    }

    @Override
    public void urlReceivedError(SvsWebView svsWebView, int errorCode, String description, String failingUrl) {

        // Get constraints for the button layout and for message
        ErrorPolicy errorPolicy = new ErrorPolicy();
        // ErrorPolicy decides which buttons show; if it allows neither, OverlayErrorPresenter.show
        // still shows retry.
        final boolean retryable = errorPolicy.isRetryable(svsWebView, errorCode);
        final boolean cancelable = errorPolicy.isCancelable(svsWebView, errorCode);

        final boolean networkAvailable = connectivity.isConnected();

        // Offline always maps to the offline title and message, whatever the code; when online,
        // WebViewClient.ERROR_TIMEOUT maps to the timeout texts and every other code to the
        // unknown ones.
        int errorTitleRes = new WebViewErrorTranslator().getTitleRes(errorCode, networkAvailable);
        int errorMessageRes = new WebViewErrorTranslator().getMessageRes(errorCode, networkAvailable);

        logger.debug("urlReceivedError: " + failingUrl + ", errorCode: " + errorCode + ", description: " + description
                + ", retryable: " + retryable + ", cancelable: " + cancelable + ", online: " + networkAvailable);

        // Appended after the debug log, so only the presenter's Luna log gets the code. For
        // example, description "timeout" with code -8 becomes "timeout, errorCode: -8", and a null
        // description becomes "null, errorCode: -8" through string concatenation.
        description += ", errorCode: " + errorCode;

        // Inflate error presenter
        // All listeners refers to the final variable svsWebView below
        OverlayErrorPresenter presenter = new OverlayErrorPresenter(this, errorContainer, getString(errorTitleRes), getString(errorMessageRes), new ErrorPresenterListener() {
            @Override
            public void onCancel(OverlayErrorPresenter presenter) {
                logger.debug("cancel " + failingUrl);
                // Cancel stops the web view's load and retry reloads the failing URL; both then
                // hide this overlay.
                svsWebView.cancel();
                presenter.hide();
            }

            @Override
            public void onRetry(OverlayErrorPresenter presenter) {
                logger.debug("retry " + failingUrl);
                svsWebView.retry(failingUrl);
                presenter.hide();
            }
        }, lunaLogger);

        presenter.show(retryable, cancelable, description);
    }


    /**
     * Activities can implement this interface to control when we should load an URL in the fragment,
     * or in another activity / external package.
     *
     * @param url the URL to be tested.
     */
    @Override
    public boolean shouldLoadInternally(String url) {
        return urlHandler.isInternalUrl(url);
    }

    public void checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Only SERVICE_MISSING triggers the prompt to make Play services available, and other
        // non-success codes are ignored. This runs on every onResume.
        final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SERVICE_MISSING) {
            apiAvailability.makeGooglePlayServicesAvailable(this);
        }
    }

    private boolean shouldRespectOrientation() {
        // When this resource is false, orientation requests are only logged, never applied.
        return getResources().getBoolean(R.bool.respect_orientation_requests);
    }

    @Override
    public void hybridRequest(HybridRequest request) {
        logger.debug("MainHybridActivity.hybridRequest: " + request);
        if (request == null) {
            return;
        }
        String method = request.getMethod();

        // Stays SCREEN_ORIENTATION_UNSPECIFIED when no orientation method was recognised.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        // Example: method "setOrientationAuto" maps to SCREEN_ORIENTATION_SENSOR; any other method
        // leaves UNSPECIFIED, and nothing further happens.
        if ("setOrientationLandscape".equals(method)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if ("setOrientationPortrait".equals(method)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("setOrientationAuto".equals(method)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            // Skips the change when the requested orientation already matches, so repeated
            // requests from the page neither log nor re-apply.
            if(getRequestedOrientation() != orientation) {
                logger.debug("MainHybridActivity.hybridRequest: Switch orientation to: " + orientation);
                if(shouldRespectOrientation()) {
                    setRequestedOrientation (orientation);
                }
            }
        }
    }

    @Override
    public boolean openExternal(String url) {
        boolean shouldOpen = urlHandler.shouldOpenExternal(url);
        logger.debug("OpenExternal: " + url + ": " + shouldOpen);
        return shouldOpen;
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = currentFragment();

        // The current fragment gets the first chance; the default back handling runs when there is
        // no fragment yet or the fragment returns false.
        if (fragment == null || !fragment.handleBackPressed()) {

            try {
                // Exceptions from the default back handling are logged and swallowed, so a failing
                // back press doesn't propagate.
                super.onBackPressed();
            } catch (Exception e) {
                logger.error("Exception handling onBackPressed", e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BaseApplication application = (BaseApplication) getApplication();
        // Injection must come first, because logBuildInfo, lunaLogger and every other injected
        // field are used below.
        application.getAppComponent().inject(this);
        notificationPermissionController = new NotificationPermissionController(this, application.getDependencies());

        logger.debug("MainHybridActivity.onCreate");

        logBuildInfo();

        lunaLogger.init(this);
        urlHandler.init();

        setContentView(R.layout.activity_base_hybrid);
        // Views are bound only after setContentView, since ButterKnife looks them up in the
        // activity's layout.
        ButterKnife.bind(this);

        if (!BuildConfig.DEBUG) {
            // Outside debug builds, the activity serves as both the context and the
            // StartupCallback; onRequestPermissionsResult, onActivityResult and onSplashHidden
            // forward to the manager later.
            startupManager.start(this, this);
        }

        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against root for its layout params and inserted as root's first child.
        splashView = inflater.inflate(R.layout.overlay_splash, root, false);
        root.addView(splashView, 0);

        // Don't add the fragment now because only way to know start param is from the async FCM request.
        fragmentContainer.setVisibility(View.INVISIBLE);

        // The request is asynchronous; its result reaches handleFcmResult through
        // onFcmTokenReceived or onFcmTokenFailed.
        requestFcmToken();

        lunaLogger.startSession();

        // Routes the launch intent through the same notification handling as later intents. A
        // notification URL found here is loaded at once, and handleFcmResult then skips the start
        // URL.
        onNewIntent(getIntent());

        notificationPermissionController.checkNotifications();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.debug("MainHybridActivity.onNewIntent");
        // setIntent makes getIntent() return this intent in handleNotificationIntent.
        setIntent(intent);
        // The |= keeps the flag true once any intent has carried a URL, so a later intent without
        // one doesn't re-enable the start URL.
        notificationIntentHandled |= handleNotificationIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.debug("MainHybridActivity.onResume");
        checkPlayServices();
    }

    // Firebase stuff

    private void onFcmTokenReceived(String token) {
        if (!fcmHandled) {
            // The stored token is read before the new one is saved, so handleFcmResult gets both;
            // the guard lets only the first result through.
            final String oldToken = gcmTokenStore.getToken();
            gcmTokenStore.saveToken(token);
            logger.debug("getInstanceId success, FCM Token: " + token);
            handleFcmResult(token, oldToken, true);
        }
    }

    private void onFcmTokenFailed(Exception e) {
        logger.error("getInstanceId failed", e);
        // With success false, handleFcmResult ignores both token arguments and builds the URL
        // without a token.
        handleFcmResult("", "", false);
    }

    private void logBuildInfo() {
        logger.debug("*********************************************************************************");
        logger.debug("** Build type: release, Flavour: tbProd, Version: 3.1.369-151");
        logger.debug("** DeviceInfo: Package: " + deviceInfo.getPackageName() + ", version: " + deviceInfo.getVersionName() + ", identifier: " + deviceInfo.getDeviceIdHash());

        // URLs
        logger.debug("** Main base URL: " + mainUrls.getBaseUrl());
        logger.debug("** Swagger URL: " + swaggerUrls.getBaseUrl());
        logger.debug("** Luna base URL: " + lunaLogger.getBaseUrl());
        logger.debug("*********************************************************************************");
    }

    private void showFragment(BaseFragment fragment) {
        final FragmentManager fm = getSupportFragmentManager();

        // replace keeps a single fragment in the container. commit is applied asynchronously, and
        // may come after the state was saved, since the token callback can finish in the background.
        fm.beginTransaction()
                .replace(R.id.activity_base_fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    private void loadStartUrl(String startUrl) {
        // Every call makes a new fragment that replaces the previous one; for example, a
        // notification intent arriving later loads its URL over the current page.
        hybridFragment = HybridFragment.newInstance(R.layout.fragment_hybrid_simple, startUrl, "", null);
        showFragment(hybridFragment);
    }

    private void requestFcmToken() {
        final Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
        // Listeners are added without an activity, so they are not removed when the activity
        // stops; handleFcmResult guards against that with isDestroyed.
        tokenTask.addOnSuccessListener(this::onFcmTokenReceived);
        tokenTask.addOnFailureListener(this::onFcmTokenFailed);
    }
}
