package com.ralvelor.s32ds.ext.rcp.license.cli.cmd;

import com.ralvelor.s32ds.ext.rcp.license.cli.ISettings;
import com.ralvelor.s32ds.ext.rcp.license.cll.CLLReason;
import com.ralvelor.s32ds.ext.rcp.license.cll.ICLL;

/**
 * Command "refresh": refreshes an activated license by activation code, online or, with -req,
 * through an offline request file. Duration and quantity stay unchanged.
 */
public class Refresh extends Activate {

	/**
	 * Inherits the required -actid, the optional -req and execute from Activate.
	 */
	public Refresh(ISettings settings, ICLL cll) {
		super(settings, cll);
	}

	@Override
	public String getName() {
		return "refresh";
	}

	@Override
	public String getOneLineDesc() {
		return "Refresh license. If req is set, use offline strategy.";
	}

	@Override
	protected CLLReason request(String actID, String reqFileName) {
		// false selects online with no file; true writes the offline request to reqFileName.
		if (reqFileName == null)
			return getCll().refreshLicense(actID, false, "", 0, 0);
		return getCll().refreshLicense(actID, true, reqFileName, 0, 0);
	}
}
