/*
 * Checks both ways ThreeKingdoms shows web pages. openAndroidView keeps one WebView in the shared
 * layer, reuses it for a second url and appends a random parameter. removeWebView empties the
 * layer even when called twice. openSlideWebview starts InsideWebview with its url.
 */
package com.meldenix.threekingdoms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebTest extends GameHarness {
	@Test
	public void overlayOpensOnceAndGoes() {
		ThreeKingdoms.openAndroidView("http://127.0.0.1/a?x=1");
		ThreeKingdoms.openAndroidView("http://127.0.0.1/b?x=2");
		assertEquals(1, ThreeKingdoms.m_webLayout.getChildCount());
		// The url already has a query, so the extra parameter joins with &. Only the prefix is
		// compared, since the parameter's value is not fixed.
		assertTrue(shadowOf(ThreeKingdoms.m_webView).getLastLoadedUrl().startsWith("http://127.0.0.1/b?x=2&random="));
		ThreeKingdoms.removeWebView();
		ThreeKingdoms.removeWebView();
		assertEquals(0, ThreeKingdoms.m_webLayout.getChildCount());
	}

	@Test
	public void slideWebviewLoadsItsUrl() {
		ThreeKingdoms.openSlideWebview("http://127.0.0.1/page?x=1");
		Intent started = shadowOf(game).getNextStartedActivity();
		// The started intent is replayed into InsideWebview to show that the url extra arrives.
		InsideWebview page = Robolectric.buildActivity(InsideWebview.class, started).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1/page?x=1&random="));
	}
}
