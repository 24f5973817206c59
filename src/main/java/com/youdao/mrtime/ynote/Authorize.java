/*
 * Runs an OAuth login inside a WebView and returns the resulting User to the caller. A background
 * task first obtains the authorization page address and loads it. The page client watches each
 * finished page: an address starting with the callback prefix yields the verifier, which is stored
 * here and handed to the shared client. Once the exact callback address finishes loading and a
 * verifier is known, a second task exchanges it for an access token and fetches the user. Any
 * failure finishes the activity as cancelled.
 */
package com.youdao.mrtime.ynote;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.mrtime.BaseActivity;
import com.youdao.mrtime.R;
import com.youdao.mrtime.data.User;

import java.io.IOException;
import java.net.URI;

import outfox.ynote.open.client.YNoteException;
import outfox.ynote.open.client.YNoteHttpUtils;

public class Authorize extends BaseActivity {
    /**
     * Pages whose address starts with this carry the verifier in their query.
     */
    public static final String callback = "http://note.youdao.com/oauth/authorize";

    private WebView browse;
    private MrTimeClient client = MrTimeClient.getClient();

    private View wait;
    /**
     * Last verifier seen, kept across page loads so a later load of the exact callback address can
     * start the access step.
     */
    private String oauth_verifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorize);

        browse = (WebView) findViewById(R.id.webview);

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        // The sync manager must exist before cookies are touched; session cookies are removed so
        // the login page does not reuse an earlier session.
        CookieManager.getInstance().removeSessionCookie();

        wait = findViewById(R.id.wait);
        login();
    }

    private void login() {
        AuthorizeTask at = new AuthorizeTask();
        // The argument is ignored by the task.
        at.execute("");

        // The page client is in place before any page loads, since the URL is only loaded once the
        // task finishes.
        browse.setWebViewClient(new AuthorizeClient());
    }

    public class AuthorizeTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... args) {
            String url = null;
            try {
                url = client.grantRequestToken();
            } catch (IOException e) {
                L.e(e);
            } catch (YNoteException e) {
                L.e(e);
            }
            // Null when either exception was caught, which cancels the login.
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            L.i("auth url ", result);
            if (result == null) {
                // Cancelled, as when the access token fails.
                setResult(RESULT_CANCELED);
                finish();
            } else
                browse.loadUrl(result);
        }

    }

    public class AuthorizeClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the waiting overlay for every page load; onPageFinished hides it again.
            waiting();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            goon();
            L.i("finish load", url);
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith(callback)) {
                    String ov = getVerifier(view, url);
                    if (!TextUtils.isEmpty(ov)) {
                        oauth_verifier = ov;
                        client.setVerifier(oauth_verifier);
                    }
                }
                // The access step needs the exact callback address, not one with a query, plus a
                // verifier kept from an earlier page.
                if (callback.equals(url) && !TextUtils.isEmpty(oauth_verifier)) {
                    L.i("access task start");
                    AccessTask at = new AccessTask();
                    at.execute("");
                } else {
                    L.i(callback, " != ", url, " and verifier is ", oauth_verifier);
                }
            }
        }

        private String getVerifier(WebView view, String url) {
            if (url.startsWith(callback)) {
                URI uri = URI.create(url);
                // Parses the query into a map and takes the oauth_verifier value; an empty value
                // counts as none.
                String s = (String) YNoteHttpUtils.parseOAuthResponse(uri.getQuery()).get("oauth_verifier");
                if (!TextUtils.isEmpty(s)) {
                    L.i("parse ov ", s);
                    return s;
                }
            }
            return null;
        }
    }

    private void waiting() {
        wait.setVisibility(View.VISIBLE);
        // Raises the overlay above the web view so it stays visible.
        wait.bringToFront();
    }

    private void goon() {
        wait.setVisibility(View.GONE);
    }

    public class AccessTask extends AsyncTask<String, Integer, User> {

        @Override
        protected User doInBackground(String... args) {
            try {
                // Depends on the verifier already set on the client; the user can only be fetched
                // after the token is granted.
                client.grantAccessToken();
                return client.getUser();
            } catch (IOException e) {
                L.e(e);
            } catch (YNoteException e) {
                L.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(User result) {
            L.i("access : ", result);
            if (result == null) {
                // A failure in either call finishes the activity as cancelled.
                setResult(RESULT_CANCELED);
            } else {
                L.i(result);
                Intent data = new Intent();
                data.putExtra("user", result);
                // The User is attached under "user".
                setResult(RESULT_OK, data);
            }
            finish();
        }

    }
}
