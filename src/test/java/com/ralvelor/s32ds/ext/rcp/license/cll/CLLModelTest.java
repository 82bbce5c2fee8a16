/*
 * Checks CLLModel against a library that grants nothing: a declared feature reads as missing,
 * online activation is refused with a LicenseException, and an offline activation still writes its
 * request file. init must run before the other calls; it passes the evaluation setting and product
 * name to model.init, then builds a feature id from the same map with the product, feature and
 * version keys added.
 */
package com.ralvelor.s32ds.ext.rcp.license.cll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvelor.s32ds.ext.rcp.license.IFeatureId;
import com.ralvelor.s32ds.ext.rcp.license.LicenseStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CLLModel over the native stand-in, whose license server grants nothing.
 */
public class CLLModelTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final CLLModel model = new CLLModel();

	private IFeatureId init() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Read back later through getEvaluationWarningDays as 14.
		params.put("intNumberOfDays", "14");
		model.init(params, Collections.singleton("ExampleStudio"));
		// The map is reused after init; the feature keys are added only for createFeatureId.
		params.put(CLLModel.PARAM_FEATURE_PRODUCT_NAME, "ExampleStudio");
		params.put(CLLModel.PARAM_FEATURE_ID, "Base");
		params.put(CLLModel.PARAM_FEATURE_VERSION, "1.0");
		return model.createFeatureId(params);
	}

	@Test
	public void declaredFeatureIsMissing() throws Exception {
		IFeatureId id = init();
		assertEquals(LicenseStatus.MISSED, model.getStatus(id));
		// A missing feature reports -1 evaluation days.
		assertEquals(-1, model.getEvaluationDays(id));
		assertEquals(14, model.getEvaluationWarningDays());
		assertEquals("feature Base 1.0 is missing", model.getFeatureDetails(id));
	}

	@Test
	public void onlineActivationIsRefused() throws Exception {
		init();
		try {
			model.activate("ABC-123", new HashMap<String, String>());
			fail();
		} catch (LicenseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("'ABC-123' refused"));
		}
	}

	@Test
	public void offlineRequestWritesTheRequestFile() throws Exception {
		init();
		File request = new File(tmp.getRoot(), "request.xml");
		// With the offline request key set, activate writes the request file and throws nothing,
		// though online activation is refused.
		model.activate("ABC-123", Collections.singletonMap(CLLModel.ACT_PARAM_OFFLINE_REQUEST, request.getPath()));
		assertTrue(new String(Files.readAllBytes(request.toPath())).contains("ABC-123"));
	}
}
