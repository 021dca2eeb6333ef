/*
 * Checks how HttpUrls chooses URLs. Release mode uses the fixed release host and ignores
 * setDomain, but a URL registered with putScopeUrl wins for services whose name before the dot
 * matches the scope. Debug mode uses the test host until a non-empty domain is set, then builds
 * every URL from that domain.
 */
package cn.uc.gamesdk.http;

import static org.junit.Assert.assertEquals;

import cn.uc.gamesdk.UcSdkTestBase;

import org.junit.Test;

public class HttpUrlsTest extends UcSdkTestBase {
	@Test
	public void releaseUrlsByDefaultAndScopeUrlWhenPut() {
		assertEquals("http://sdk.game.example/cs/data/si/", HttpUrls.getSiUrl());
		assertEquals("http://sdk.game.example/cs/data/host", HttpUrls.getHostUrl());
		assertEquals("http://sdk.game.example", HttpUrls.getHostOrigin());
		HttpUrls.setDomain("127.0.0.1:8080");
		assertEquals("release ignores the domain", "http://sdk.game.example/cs/data/host", HttpUrls.getHostUrlForService("pay.check"));
		HttpUrls.putScopeUrl("pay", "http://127.0.0.1:8080/pay");
		assertEquals("http://127.0.0.1:8080/pay", HttpUrls.getHostUrlForService("pay.check"));
		// "login" has no dot, so it forms its own scope, which has no registered URL.
		assertEquals("a name without a dot is its own scope", "http://sdk.game.example/cs/data/host", HttpUrls.getHostUrlForService("login"));
	}

	@Test
	public void debugModeUsesTestDomainThenTheDomainSet() {
		initSdk(true);
		assertEquals("http://sdk.test4.game.example/cs/data/si/", HttpUrls.getSiUrl());
		// In debug mode host URLs end with a slash, while the release host URL above does not.
		assertEquals("http://sdk.test4.game.example/cs/data/host/", HttpUrls.getHostUrlForScope("user"));
		assertEquals("http://sdk.test4.game.example", HttpUrls.getHostOrigin());
		// An empty domain keeps the test host.
		HttpUrls.setDomain("");
		assertEquals("http://sdk.test4.game.example/cs/data/host/", HttpUrls.getHostUrl());
		HttpUrls.setDomain("127.0.0.1:8080");
		assertEquals("http://127.0.0.1:8080/cs/data/si/", HttpUrls.getSiUrl());
		assertEquals("http://127.0.0.1:8080/cs/data/host/", HttpUrls.getHostUrl());
		assertEquals("http://127.0.0.1:8080/cs/data/host/", HttpUrls.getHostUrlForService("user.login"));
		assertEquals("http://127.0.0.1:8080", HttpUrls.getHostOrigin());
	}
}
