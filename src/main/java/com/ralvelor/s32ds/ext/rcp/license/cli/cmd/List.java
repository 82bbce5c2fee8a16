/*
 * Prints activated feature rows, narrowed by the optional -prod, -feature and -version. execute
 * runs initCll, then asks the library for the rows while passing a fresh CLLReason for it to fill
 * in. An error reason goes to stderr with exit 1; otherwise the linked rows print one a line and
 * the exit code is 0, even when no row matched.
 */
package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import com.ralvelor.s32ds.ext.rcp.license.cli.ISettings;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLFeatureDetail;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLReason;
import com.ralvelor.s32ds.ext.rcp.license.cll.ICLL;

/**
 * Command "list": prints the activated feature rows, one a line. -prod, -feature and -version
 * narrow the list; an absent one matches any value.
 */
public class List extends AbstractCommand {
	public final static String PARAM_PROD = "prod";
	public final static String PARAM_FEATURE_NAME = "feature";
	public final static String PARAM_FEATURE_VERSION = "version";

	public List(ISettings settings, ICLL cll) {
		super(cll, settings);
		getParams().put(PARAM_PROD, "Product name (optional)");
		getParams().put(PARAM_FEATURE_NAME, "Feature name (optional)");
		getParams().put(PARAM_FEATURE_VERSION, "Feature version (optional)");
	}

	@Override
	public String getName() {
		return "list";
	}

	@Override
	public String getOneLineDesc() {
		return "List activated features";
	}

	@Override
	public int execute() {
		try {
			initCll();

			// Checked after the call, since listFeatures reports failure through this object
			// rather than its return value.
			CLLReason reason = new CLLReason();
			// Each unset parameter arrives here as null.
			CLLFeatureDetail row = getCll().listFeatures(getSettings().getParam(PARAM_PROD),
					getSettings().getParam(PARAM_FEATURE_NAME), getSettings().getParam(PARAM_FEATURE_VERSION), reason);
			if (reason.isError()) {
				System.err.println(reason);
				return 1;
			}
			// A null first row prints nothing; each row's toString covers only that row, so the
			// list is walked through getNext until null.
			for (; row != null; row = row.getNext()) {
				System.out.println(row);
			}
			return 0;
		} catch (Exception e) {
			System.err.println(e.getMessage());
			return 1;
		}
	}
}
