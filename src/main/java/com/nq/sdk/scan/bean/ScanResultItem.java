/*
 * Adds to the threat record how a result was found and how it is stored. Equality and hashing use
 * only the package name and path, so collections treat two results for the same app or file as
 * one, whatever their engine or texts.
 */
package com.nq.sdk.scan.bean;

import com.nq.sdk.scan.leak.EnumAntiLeak;

import java.util.Objects;

/**
 * A stored scan result: a threat in a file (type 1) or an app (type 2), or an unfixed leak
 * (resultType 2).
 */
public class ScanResultItem extends VirusItem {
	private static final long serialVersionUID = 1L;

	public int type;
	public int resultType;
	public EnumAntiLeak leakType;
	public EnumVirusEngine classify;
	public long fileSize;
	public boolean isDeleted;
	public String categoryDesc;
	public String description;
	public String virusDetailDesc;
	public String cloudsecurityDesc;
	public boolean isNativeEngineVirus;

	public ScanResultItem() {
	}

	public ScanResultItem(String packageName, String fullPath, String virusName, String category,
			String description, String desc, String cloudsecurityDesc, boolean isDeleted, int type,
			int resultType, boolean isNativeEngineVirus, String classify, String programName, long fileSize) {
		this.packageName = packageName;
		this.fullPath = fullPath;
		this.virusName = virusName;
		this.categoryDesc = category;
		this.description = description;
		this.virusDetailDesc = desc;
		this.cloudsecurityDesc = cloudsecurityDesc;
		this.isDeleted = isDeleted;
		this.type = type;
		this.resultType = resultType;
		this.isNativeEngineVirus = isNativeEngineVirus;
		// classify must be null or exactly the name of a constant, such as "cloud";
		// EnumVirusEngine.valueOf throws IllegalArgumentException for any other string, including
		// the same name in another case.
		this.classify = classify == null ? null : EnumVirusEngine.valueOf(classify);
		this.programName = programName;
		this.fileSize = fileSize;
	}

	/** The same app or file. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ScanResultItem)) {
			return false;
		}
		ScanResultItem other = (ScanResultItem) o;
		// Objects.equals accepts nulls, so two items with a null package and a null path are
		// equal.
		return Objects.equals(packageName, other.packageName) && Objects.equals(fullPath, other.fullPath);
	}

	@Override
	public int hashCode() {
		return Objects.hash(packageName, fullPath);
	}

}
