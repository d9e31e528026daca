/*
 * Runs the OAuth sign-in in a WebView dialog. onCreateView starts an OAuthStep with no verifier to
 * fetch the request token, and its result loads the authorization page. The callback URL is
 * intercepted, and a second OAuthStep trades the verifier for an access token and stores the
 * account. The finished flag keeps onCancel and late task results from reporting after finish.
 * finish also ends the hosting activity.
 */
package com.telvetor.twitter;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs in by OAuth: gets a request token, shows the authorization page, takes the verifier from
 * the callback URL and trades it for the account's access token. Closing the dialog cancels.
 */
public class TwitterAuthDialog extends DialogFragment {
	/**
	 * Static because the no-argument constructor sets neither: a dialog that the system makes
	 * again when its activity is recreated signs in again with the ones the last dialog stored.
	 */
	private static twitter4j.Twitter client;
	private static Twitter.DialogListener listener;
	/**
	 * Written by the first OAuthStep and read by the second, which only runs after the page built
	 * from it has redirected.
	 */
	private RequestToken requestToken;
	private WebView webView;
	/**
	 * Set by finish and checked by onCancel and onPostExecute, so they do not report a second
	 * outcome.
	 */
	private boolean finished;

	public TwitterAuthDialog(twitter4j.Twitter client, Twitter.DialogListener listener) {
		TwitterAuthDialog.client = client;
		TwitterAuthDialog.listener = listener;
	}

	public TwitterAuthDialog() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any other URL loads normally in the WebView.
				if (!url.startsWith(Twitter.CALLBACK_URL)) {
					return false;
				}
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				// A callback URL without oauth_verifier counts as a cancel.
				if (verifier == null) {
					finish();
					listener.onCancel();
				} else {
					// The token exchange does network work, so it runs off the UI thread.
					new OAuthStep().execute(verifier);
				}
				// Returning true keeps the WebView from trying to load the custom callback scheme.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				finish();
				listener.onError(new DialogError(description, errorCode, failingUrl));
			}
		});
		// Starts the request-token fetch; the page loads in onPostExecute once the token arrives.
		new OAuthStep().execute();
		return webView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancels are reported only if no other outcome was reported first.
		if (!finished) {
			finish();
			listener.onCancel();
		}
	}

	/**
	 * Marks the flow done before dismissing, then finishes the hosting activity as well.
	 */
	private void finish() {
		finished = true;
		dismiss();
		getActivity().finish();
	}

	/**
	 * Without a verifier, gets the request token; with one, the access token and the account.
	 */
	private class OAuthStep extends AsyncTask<String, Void, Exception> {
		private boolean signedIn;

		@Override
		protected Exception doInBackground(String... verifier) {
			try {
				// execute() with no argument gives an empty array here, which selects the
				// request-token step.
				if (verifier.length == 0) {
					requestToken = client.getOAuthRequestToken(Twitter.CALLBACK_URL);
				} else {
					AccessToken token = client.getOAuthAccessToken(requestToken, verifier[0]);
					// The client must carry the new token before verifyCredentials, which fetches
					// the signed-in user.
					client.setOAuthAccessToken(token);
					// addAccount stores the account and makes it current before signedIn is set.
					// Its exceptions are returned as the failure.
					Twitter.getTwitterInstance().addAccount(token, client.verifyCredentials());
					signedIn = true;
				}
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			// The dialog may have ended while the task ran in the background.
			if (finished) {
				return;
			}
			if (error != null) {
				finish();
				listener.onTwitterError(new TwitterError(error.getMessage()));
			} else if (signedIn) {
				finish();
				listener.onComplete(new Bundle());
			} else {
				// Neither an error nor signedIn means the request-token step succeeded, so the
				// authorization page loads.
				webView.loadUrl(requestToken.getAuthorizationURL());
			}
		}
	}
}
