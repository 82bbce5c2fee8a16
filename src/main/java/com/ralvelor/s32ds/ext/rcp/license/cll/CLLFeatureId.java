/*
 * An immutable triple of product name, feature id and version naming one licensed feature. Both
 * license models pass the three parts straight to the CLL listFeatures criteria, and equals and
 * hashCode let the id act as a collection key.
 */
package com.ralvelor.s32ds.ext.rcp.license.cll;

import com.ralvelor.s32ds.ext.rcp.license.IFeatureId;

/**
 * {@link IFeatureId} wrapper over CLL.
 *
**/
public class CLLFeatureId implements IFeatureId {
    private final String productName;
    private final String featureId;
    private final String version;

    public CLLFeatureId(final String productName, final String featureId, final String version) {
        this.productName = productName;
        this.featureId = featureId;
        this.version = version;
    }

    public String getProductName() {
        return productName;
    }

    public String getFeatureId() {
        return featureId;
    }

    @Override
	public String getVersion() {
        return version;
    }

    @Override
	public boolean equals(Object obj) {
        // Any non-CLLFeatureId, including null, is unequal.
        if (! (obj instanceof  CLLFeatureId))
            return false;

        final CLLFeatureId fId = (CLLFeatureId) obj;
        // Each field is compared with equals on the other object's field; a null field there makes
        // the ids unequal.
        if(fId.productName == null|| !fId.productName.equals(productName))
            return false;

        if(fId.featureId == null|| !fId.featureId.equals(featureId))
            return false;

        if(fId.version == null|| !fId.version.equals(version))
            return false;

        return true;
    }

    @Override
	public int hashCode() {
        // Combines the three field hashes by XOR, which matches equals because equal ids have
        // equal fields.
        return productName.hashCode() ^ featureId.hashCode() ^ version.hashCode();
    }

}
