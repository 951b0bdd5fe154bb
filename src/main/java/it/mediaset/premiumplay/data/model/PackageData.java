/*
 * A serializable record of one package's id, name and type. Only the name can be read back; the id
 * and the type have only setters.
 */
package it.mediaset.premiumplay.data.model;

import java.io.Serializable;

/**
 * One package of the user or of a content item.
 */
public class PackageData implements Serializable {

	/**
	 * A fixed version number for the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;

	private String packageId;
	private String packageName;
	private String packageType;

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

}
