/*
 * Shows a help dialog whose WebView displays a page picked by the package name and the class name
 * of a help object. When the device is online it loads the live page and defines a background task
 * that fetches the same page, swaps in the extra text, and stores it in screen preferences. When
 * offline it shows that stored copy if there is one. Links other than the help page leave the
 * WebView and open through a view intent.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.AsyncTaskNoResult;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.web.HttpRequest;

public class DialogInfo extends Dialog {

    public static final String DEFAULT_TITLE = "About this Screen";
    /**
     * A Class, or any object whose class name is used. It names both the help page and the
     * preference key for the cached copy.
     */
    private Object objectForHelp;
    protected Activity activity;
    protected String activityName;
    protected String extraText;

    public DialogInfo(Activity activity) {
        this(activity, DEFAULT_TITLE);
    }

    public DialogInfo(final Activity activity, String title) {
        this(activity, title, null, null);
    }

    public DialogInfo(final Activity activity, Object objectForHelp) {
        this(activity, DEFAULT_TITLE, null, objectForHelp);
    }

    public DialogInfo(final Activity activity, String title, String extraText) {
        this(activity, title, extraText, null);
    }

    /**
     * Every other constructor funnels here. A null objectForHelp falls back to the activity
     * itself, so its class name picks the page.
     */
    public DialogInfo(final Activity activity, String title, String extraText, Object objectForHelp) {
        super(activity);
        this.activity = activity;
        if (objectForHelp != null) {
            this.objectForHelp = objectForHelp;
        } else {
            this.objectForHelp = activity;
        }
        // calling requestWindowFeature must be called before adding
        // content
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialog_info);
        setTitle(title);
        final WebView webView = (WebView) findViewById(R.id.webViewInfo);
        activityName = activity.getClass().getName();
        // Normalized to an empty string because String.replace throws on a null replacement when
        // the page is later filled in.
        this.extraText = extraText == null ? "" : extraText;
        findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                Util.dismissDialog(DialogInfo.this);

            }
        });
        Analytics.trackActivity(activity, "DialogInfo");
    }

    /**
     * Only the exact help URL stays inside the WebView, because returning false lets it load
     * there. Any other navigation is handed to an ACTION_VIEW intent and cancelled in the WebView
     * by returning true.
     */
    public static WebViewClient getClient(final Context context, final String url) {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                if (urlNewString.equals(url)) return false;
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(urlNewString));
                context.startActivity(intent);
                return true;
            }
        };
    }

    protected String getHelpUrl(Activity activity) {
        // For example, package com.a.b with help object com.a.b.Main gives
        // .../Info/com.a.b/com.a.b.Main.html.
        return "https://help.example/AutoApps/Help/Info/" + activity.getPackageName() + "/" + getHelpFileName() + ".html";
    }

    protected String getHelpFileName() {
        // A Class is named directly; for any other object its runtime class is named, so passing
        // Main.class or a Main instance gives the same page.
        if (objectForHelp instanceof Class<?>) {
            return ((Class<?>) objectForHelp).getName();
        } else {
            return objectForHelp.getClass().getName();
        }
    }

    /**
     * The cache key defaults to the page name; subclasses can override it separately from the URL.
     */
    protected String getHelpPreference() {
        return getHelpFileName();
    }

    @Override
    public void show() {
        super.show();
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.action_about);
        final WebView webView = (WebView) findViewById(R.id.webViewInfo);
        // The cached copy is read before branching, but it is only used when there is no
        // connection.
        String info = Preferences.getScreenPreference(activity, getHelpPreference());
        final String url = getHelpUrl(activity);
        webView.setWebViewClient(getClient(getContext(), url));
        if (Util.isThereInternetConnection(activity)) {
            webView.loadUrl(url);
            new AsyncTaskNoResult() {

                @Override
                protected void doNoResult() {
                    HttpRequest request = new HttpRequest();
                    try {
                        // The retry callback does nothing; only the fetched body matters here.
                        String retrievedInfo = request.sendGet(url, 5, 3, new HttpRequest.HttpRequestRetryAction() {

                            @Override
                            public void doAction(int tryNumber) {
                            }
                        }).getResult();
                        // The placeholder is replaced only in the cached copy; the live page
                        // loaded above is shown as served.
                        retrievedInfo = retrievedInfo.replace("%EXTRA_TEXT%", DialogInfo.this.extraText);
                        Preferences.setScreenPreference(DialogInfo.this.activity, getHelpPreference(), retrievedInfo);
                    } catch (Exception e) {
                        Log.i("INFO", "Error retrieving info" + e.toString(), e);
                    }

                }
            };

        } else {
            // Offline with nothing cached leaves the WebView blank.
            if (info != null) {
                webView.loadData(info, "text/html; charset=UTF-8", null);
            }
        }


    }

}
