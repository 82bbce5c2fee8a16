/*
 * Checks LicenseFeature's status text and enablement against an ILicenseModel built as a dynamic
 * proxy, BrokenLicenseBackend's details for a nested exception, and Messages' formatting. The
 * proxy reads the status and days fields on every call, so tests change these fields between
 * assertions. assertStatus calls resetCache before each check so the status set for one check is
 * the one read.
 */
package com.ralvelor.s32ds.ext.rcp.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * LicenseFeature's status rules, BrokenLicenseBackend's details and Messages over the shipped
 * messages.properties.
 */
public class LicenseFeatureTest {

	private LicenseStatus status;
	private int days;

	/** A model that answers with the status and day count the test sets. */
	private final ILicenseModel model = (ILicenseModel) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { ILicenseModel.class }, (proxy, method, args) -> {
				// Every other model method answers null, so a test can rely only on these three.
				switch (method.getName()) {
				case "getStatus": return status;
				case "getEvaluationDays": return days;
				case "isTestMode": return false;
				default: return null;
				}
			});

	/**
	 * The first argument is null; only the model drives these checks.
	 */
	private final LicenseFeature feature = new LicenseFeature(null, model);

	private void assertStatus(LicenseStatus given, boolean enabled, String text) {
		status = given;
		feature.resetCache();
		assertEquals(text, feature.getStatusText());
		assertEquals(enabled, feature.isEnabled());
	}

	@Test
	public void statusTextAndEnablementForEachStatus() {
		days = 5;
		assertStatus(LicenseStatus.ACTIVATED, true, "Activated");
		assertStatus(LicenseStatus.EVALUATION, true, "Evaluation: 5 days left");
		assertStatus(LicenseStatus.EXPIRED, false, "Expired");
		assertStatus(LicenseStatus.MISSED, false, "License missing");
		assertStatus(LicenseStatus.INITIALIZATION_ERROR, false, "Initialization error: unknown error");
		// A feature built without a model reports INITIALIZATION_ERROR rather than failing.
		assertEquals(LicenseStatus.INITIALIZATION_ERROR, new LicenseFeature(null, null).getStatus());
	}

	@Test
	public void evaluationWithNegativeDaysRereadsTheStatus() {
		// With days below zero the status is read again: EVALUATION enables, and the later switch
		// to EXPIRED is seen without resetCache.
		days = -1;
		status = LicenseStatus.EVALUATION;
		assertTrue(feature.isEnabled());
		status = LicenseStatus.EXPIRED;
		assertEquals("Expired", feature.getStatusText());
		assertFalse(feature.isEnabled());

		// After a reset, EVALUATION with -1 days shows the initialization error text yet stays
		// enabled.
		assertStatus(LicenseStatus.EVALUATION, true, "Initialization error: unknown error");
	}

	@Test
	public void brokenBackendDetailsStartWithTheInnermostCause() {
		Exception e = new Exception("outer", new IllegalStateException("root cause"));
		BrokenLicenseBackend backend = new BrokenLicenseBackend(e);
		String details = backend.getModelDetails();
		// The message is matched exactly, spelling included; the innermost cause comes first and
		// the outer message after it.
		assertTrue(details, details.startsWith("Faild to initialize license backend: root cause\n"));
		assertTrue(details, details.indexOf("root cause") < details.indexOf("outer"));
		assertEquals(LicenseStatus.INITIALIZATION_ERROR, backend.getStatus(backend.createFeatureId(null)));
	}

	@Test
	public void messagesFormatArgumentsAndMarkMissingKeys() {
		assertEquals("Activate Example", Messages.getString("LicenseWindow_titleActivate", new Object[] { "Example" }));
		// Null arguments leave the placeholder unformatted; an unknown key comes back wrapped in
		// exclamation marks.
		assertEquals("Activate {0}", Messages.getString("LicenseWindow_titleActivate", null));
		assertEquals("!no_such_key!", Messages.getString("no_such_key", null));
	}
}
