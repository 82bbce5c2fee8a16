package com.ralvelor.s32ds.ext.rcp.license;

/**
 * Feature Id with methods independent from concrete backend implementation.
 * Each backend provides actual implementation of this interface
 */
public interface IFeatureId
{
	/**
	 * Each backend supplies its own implementation, so id equality is defined by that backend.
	 */
	public String getVersion();
}
