/*
 * Wraps one static loopj AsyncHttpClient for the app's REST calls. get, post and postPriceAPI each
 * set the timeout, rebuild the headers from preferences and the stored token through setHeaders,
 * and send the request. They then decode the body as UTF-8 and hand a String to the caller's
 * IRestResponse. On a 401 they call refreshToken, which asks LoginManager for a new token and then
 * re-runs the original call; if the refresh fails, the user is logged out. Because the client and
 * its headers are static, each request carries the headers from the most recent setHeaders call.
 */
package com.belvito.umirides.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.belvito.umirides.BuildConfig;
import com.belvito.umirides.TaxiApplication;
import com.belvito.umirides.model.AuthorizationModel;
import com.belvito.umirides.ui.ParentActivity;
import com.belvito.umirides.util.BuildUtils;
import com.belvito.umirides.util.CommonUtil;
import com.belvito.umirides.util.DeviceUtils;
import com.belvito.umirides.util.PrefsUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

/**
 * Every request first resets the timeout and headers on the shared client; a 401 triggers a token
 * refresh and then re-issues the same call once.
 */
public class BaseManager {

    public static final String API_VERSION = "2.0";
    /**
     * Built once at class load from the API base URL.
     */
    public static final String CONFIG_BASE_URL = BuildUtils.INSTANCE.getApiUrl() + "AppConfig";
    public static final String REQUEST_TYPE_JSON = "application/json";
    /**
     * refreshToken casts this to Activity, so a manager whose calls can get a 401 must be given an
     * Activity.
     */
    private Context context;
    /**
     * Set once this manager's request has refreshed the token; a second 401 then goes to the
     * caller's onFailure instead of refreshing again.
     */
    private boolean tokenRefreshed;
    /**
     * 60 000 ms, one minute; get, post and postPriceAPI all set it on the shared client before
     * sending.
     */
    public final static int DEFAULT_TIMEOUT = 1000 * 60;
    /**
     * 180 000 ms, three minutes.
     */
    final static int LONG_POOLING_TIMEOUT = 1000 * 180;
    /**
     * Static and shared by every manager, so the timeout and URL-encoding settings made for one
     * request stay in place for all later ones; setHeaders sets the headers anew for each. The
     * library runs every request in one shared HttpContext, where requests running at once read
     * each other's connection and fail with "Connection has been shut down"; each request gets its
     * own context on top of the shared one.
     */
    public static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // A BasicHttpContext built on the shared one looks up missing attributes in that
            // parent but keeps its own writes, so per-request connection state stays separate.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    /**
     * BookingManager creates a new manager for every call, so tokenRefreshed starts false and the
     * one-refresh limit applies per request.
     */
    public BaseManager(Context context) {
        this.context = context;
    }

    /**
     * Cancels the client's requests tied to this context, interrupting any that are already
     * running.
     */
    public static void cancelRequest(Context context) {
        client.cancelRequests(context, true);
    }

    /**
     * Headers whose value is gone (no customer, order, token or central stored) are removed, so
     * what an earlier session set does not stay on the shared client for later calls.
     */
    public static void setHeaders(Context mContext, AuthorizationModel authorizationModel) {
        // The client stores headers by name, so each call overwrites the value left by the
        // previous one.
        client.addHeader("Accept", "application/json");
        client.addHeader("Content-Type", "application/json");
        client.addHeader("DeviceUniqueId", DeviceUtils.INSTANCE.getDeviceUniqueId());
        client.addHeader("Source", "BookingApp-Android");
        client.addHeader("App-Version", String.valueOf(BuildConfig.VERSION_CODE));

        if (PrefsUtil.getCustomerObject(mContext) != null && PrefsUtil.getCustomerObject(mContext).getId() > 0) {
            // Example: customer id 57 and currentTimeMillis 1,000,000 give RequestId 1,000,061;
            // with no customer it is 1,000,004. Only this check reads preferences through
            // mContext; the checks below use TaxiApplication.application.
            Integer requestIdOffset = 4;
            client.addHeader("RequestId", String.valueOf(PrefsUtil.getCustomerObject(mContext).getId() + requestIdOffset + System.currentTimeMillis()));
        } else {
            long requestIdOffset = 4;
            client.addHeader("RequestId", String.valueOf(System.currentTimeMillis() + requestIdOffset));
        }

        if (PrefsUtil.getCustomerObject(TaxiApplication.application) != null && PrefsUtil.getCustomerObject(TaxiApplication.application).getId() > 0) {
            client.addHeader("CustomerId", String.valueOf(PrefsUtil.getCustomerObject(TaxiApplication.application).getId()));
        } else {
            client.removeHeader("CustomerId");
        }

        if (PrefsUtil.getOrderObject(TaxiApplication.application) != null && PrefsUtil.getOrderObject(TaxiApplication.application).getOrderId() > 0) {
            client.addHeader("BookingId", String.valueOf(PrefsUtil.getOrderObject(TaxiApplication.application).getOrderId()));
        } else {
            client.removeHeader("BookingId");
        }

        client.addHeader("Source", "BookingApp-Android");

        try {
            // ZZ writes the zone offset with a colon (+05:30); if formatting throws, the fallback
            // Z writes it without one (+0530).
            client.addHeader("DateTimeWithOffset ", DateTime.now().toString("yyyy-MM-dd'T'HH:mm:ss.SSSZZ"));
        } catch (Exception ex) {
            client.addHeader("DateTimeWithOffset ", DateTime.now().toString("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
        }

        // Every caller here passes CommonUtil.getToken; when it returns null, all three token
        // headers are dropped.
        if (authorizationModel != null) {
            client.addHeader("Authorization", authorizationModel.getAuthorization());
            client.addHeader("RefreshToken", authorizationModel.getRefreshToken());
            client.addHeader("TokenId", authorizationModel.getTokenId());
        } else {
            client.removeHeader("Authorization");
            client.removeHeader("RefreshToken");
            client.removeHeader("TokenId");
        }

        // Both tenant headers carry the same id, taken from the stored central object.
        if (PrefsUtil.getCentralObject(TaxiApplication.application) != null) {
            client.addHeader("Tenant_Id", String.valueOf(PrefsUtil.getCentralObject(TaxiApplication.application).getId()));
            client.addHeader("Tenant", String.valueOf(PrefsUtil.getCentralObject(TaxiApplication.application).getId()));
        } else {
            client.removeHeader("Tenant_Id");
            client.removeHeader("Tenant");
        }

        // Devices on API level 23 (Android 6.0) and below get the socket factory from CommonUtil;
        // because the client is shared, it stays set for every later request on those devices.
        if (Build.VERSION.SDK_INT <= 23) {
            client.setSSLSocketFactory(CommonUtil.getSSLObject());
        }
    }

    /**
     * On success, the response headers are handed to CommonUtil and the callback re-runs the
     * original call. On failure, the user is logged out, and the original caller's handler gets
     * neither onSuccess nor onFailure.
     */
    public void refreshToken(final IonTokenRefreshed tokenRefreshed) {
        LoginManager.getRefreshToken(context, new IRestResponse() {
            @Override
            public void onSuccess(int statusCode, @Nullable Header[] headers, @Nullable String response) {
                Log.e("RESPONSE", "response is " + response);
                CommonUtil.updateRefreshTokenFromHeader((Activity) context, headers, statusCode);
                tokenRefreshed.onTokenRefreshed();
            }

            @Override
            public void onFailure(int statusCode, @Nullable Header[] headers, @Nullable String response, @Nullable Throwable throwable) {
                Log.e("RESPONSE", "response is " + response);
                CommonUtil.updateRefreshTokenFromHeader((Activity) context, headers, statusCode);
                ParentActivity.onLogoutSuccess((Activity) (context));
            }
        });
    }

    public void get(final String url, final RequestParams params, final IRestResponse responseHandler) {
        // false picks the API base URL; get never uses the analytics base.
        String absoluteUrl = getAbsoluteUrl(url, false);
        Log.e("URL", absoluteUrl);
        client.setTimeout(DEFAULT_TIMEOUT);
        setHeaders(context, CommonUtil.getToken(context));
        // With encoding off, the URL and any query string the caller appended are sent as written.
        client.setURLEncodingEnabled(false);

        client.get(absoluteUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                responseHandler.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = null;
                // If responseBody is null, the String constructor throws, the exception is
                // recorded and the caller gets a null result.
                try {
                    result = new String(responseBody, Charset.forName("UTF-8"));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                Log.e("RESPONSE", "response is " + result);
                responseHandler.onSuccess(statusCode, headers, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A 401 from the refresh endpoint itself logs out rather than trying to refresh
                // again; any other first 401 refreshes and repeats this same request with the same
                // handler.
                if (statusCode == 401 && !tokenRefreshed) {
                    if (url != null && url.contains("Home/RefreshToken")) {
                        ParentActivity.onLogoutSuccess((Activity) (context));
                        return;
                    }

                    tokenRefreshed = true;
                    // get runs again from the top, so setHeaders picks up the refreshed token from
                    // CommonUtil.getToken; the same instance is reused, so tokenRefreshed is
                    // already true for the retry.
                    refreshToken(new IonTokenRefreshed() {
                        @Override
                        public void onTokenRefreshed() {
                            get(url, params, responseHandler);
                        }
                    });
                } else {
                    // Non-401 failures and a 401 after one refresh both end here, with the body
                    // decoded as UTF-8 or passed on as null.
                    String result = null;
                    try {
                        result = new String(responseBody, Charset.forName("UTF-8"));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    Log.e("RESPONSE", "response is " + result);
                    responseHandler.onFailure(statusCode, headers, result, error);
                }
            }
        });
    }

    public void post(final Context context, final String url, final String param, final IRestResponse responseHandler) {
        // URLs containing RawRequest go to the analytics base and all others to the API base; for
        // example, Orders becomes the API base followed by Orders.
        String absoluteUrl = getAbsoluteUrl(url, url.contains("RawRequest"));
        Log.e("Request", absoluteUrl);
        client.setTimeout(DEFAULT_TIMEOUT);
        // The context parameter shadows the field: headers, request tagging and the logout cast
        // use this parameter, while refreshToken uses the field set in the constructor.
        setHeaders(context, CommonUtil.getToken(context));
        try {
            // A null body sends a POST with no entity and no Context.
            if (param != null) {
                StringEntity entity = new StringEntity(param, "UTF-8");
                // Passing context tags the request so that cancelRequest(context) can find it.
                client.post(context, absoluteUrl, entity, REQUEST_TYPE_JSON, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        responseHandler.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        String result = null;
                        try {
                            result = new String(responseBody, Charset.forName("UTF-8"));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        Log.e("RESPONSE", "response is " + result);
                        responseHandler.onSuccess(statusCode, headers, result);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Same 401 rule as in get; the retry calls post again with the same url,
                        // param and handler, so the body is sent a second time under the new
                        // token.
                        if (statusCode == 401 && !tokenRefreshed) {
                            if (url != null && url.contains("Home/RefreshToken")) {
                                ParentActivity.onLogoutSuccess((Activity) context);
                                return;
                            }

                            tokenRefreshed = true;
                            refreshToken(new IonTokenRefreshed() {
                                @Override
                                public void onTokenRefreshed() {
                                    post(context, url, param, responseHandler);
                                }
                            });
                        } else {
                            String result = null;
                            try {
                                result = new String(responseBody, StandardCharsets.UTF_8);
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            Log.e("RESPONSE", "response is " + result);
                            responseHandler.onFailure(statusCode, headers, result, error);
                        }
                    }
                });
            } else {
                client.post(absoluteUrl, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        responseHandler.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        String result = null;
                        try {
                            result = new String(responseBody, Charset.forName("UTF-8"));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        Log.e("RESPONSE", "response is " + result);
                        responseHandler.onSuccess(statusCode, headers, result);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Same retry path as the branch with a body; param is still null on the
                        // retry, so the retry takes this branch again.
                        if (statusCode == 401 && !tokenRefreshed) {
                            if (url != null && url.contains("Home/RefreshToken")) {
                                ParentActivity.onLogoutSuccess((Activity) context);
                                return;
                            }

                            tokenRefreshed = true;
                            refreshToken(new IonTokenRefreshed() {
                                @Override
                                public void onTokenRefreshed() {
                                    post(context, url, param, responseHandler);
                                }
                            });
                        } else {
                            String result = null;
                            try {
                                result = new String(responseBody, Charset.forName("UTF-8"));
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            Log.e("RESPONSE", "response is " + result);
                            responseHandler.onFailure(statusCode, headers, result, error);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Log.e("Post Method Exception", ex.toString());
            CommonUtil.logError("Exception: BaseManager Line 122", ex.toString(), ex);
        }
    }

    /**
     * url is used as given, with no base prefix; tenant is only passed along to the retry. The
     * body is sent as UTF-8, as in post.
     */
    public void postPriceAPI(final Context context, final int tenant, final String url, final String param, final IRestResponse responseHandler) {
        Log.e("Request", url);
        client.setTimeout(DEFAULT_TIMEOUT);
        setHeaders(context, CommonUtil.getToken(context));
        try {
            // Unlike post, there is no branch for a null param; the body always goes out as a
            // UTF-8 JSON entity.
            StringEntity entity = new StringEntity(param, "UTF-8");
            client.post(context, url, entity, REQUEST_TYPE_JSON, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    responseHandler.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    String result = null;
                    try {
                        result = new String(responseBody, Charset.forName("UTF-8"));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    Log.e("RESPONSE", "response is " + result);
                    responseHandler.onSuccess(statusCode, headers, result);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Same single-refresh rule as in get; the retry repeats postPriceAPI with the
                    // same absolute url.
                    if (statusCode == 401 && !tokenRefreshed) {
                        if (url != null && url.contains("Home/RefreshToken")) {
                            ParentActivity.onLogoutSuccess((Activity) context);
                            return;
                        }

                        tokenRefreshed = true;
                        refreshToken(new IonTokenRefreshed() {
                            @Override
                            public void onTokenRefreshed() {
                                postPriceAPI(context, tenant, url, param, responseHandler);
                            }
                        });
                    } else {
                        String result = null;
                        try {
                            result = new String(responseBody, Charset.forName("UTF-8"));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        Log.e("RESPONSE", "response is " + result);
                        responseHandler.onFailure(statusCode, headers, result, error);
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("Post Method Exception", ex.toString());
            CommonUtil.logError("Exception: BaseManager Line 179", ex.toString(), ex);
        }
    }


    /**
     * Example: relativeUrl Orders with rawRequest false gives the API base followed directly by
     * Orders; no separator is added between the two.
     */
    private static String getAbsoluteUrl(String relativeUrl, boolean rawRequest) {
        return rawRequest ? BuildUtils.INSTANCE.getAnalyticsUrl() + relativeUrl : BuildUtils.INSTANCE.getApiUrl() + relativeUrl;
    }

}
