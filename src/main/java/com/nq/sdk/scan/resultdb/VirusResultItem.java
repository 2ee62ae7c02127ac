/*
 * Describes one row of the VirusResult table, with one field per column that VirusResultDbHelper
 * reads and writes. saveResult fills it from a ScanResultItem, and addToScanResults turns it back
 * into one. It has only plain getters and setters and checks no values.
 */
package com.nq.sdk.scan.resultdb;

import com.jallaren.db.annotation.Id;
import com.jallaren.db.annotation.Table;

import java.io.Serializable;

//申明本类为数据库表
@Table(name = "VirusResult")
public class VirusResultItem implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Key column of the row; saveResult never sets it.
	 */
	@Id
	private long Id;
	
	private String packageName;
	
	private String fullPath;
	
	private String virusName;
	
	private String category;
	
	private String description;
	
	private String desc;
	
	/**
	 * May hold the literal text "null", which updateResult treats like an empty description.
	 */
	private String cloudsecurityDesc;
	
	private boolean isDeleted;
	
	/**
	 * VirusResultDbHelper treats 1 as a file entry checked through fullPath and 2 as an installed
	 * package resolved through packageName; rows with other values are dropped when results are
	 * loaded.
	 */
	private int type;
	
	/**
	 * updateResult never writes a result whose resultType is 2.
	 */
	private int resultType;
	
	private boolean isNativeEngineVirus;
	
	/**
	 * Holds the toString text of the scan result's classify value.
	 */
	private String classify;
	
	/**
	 * Not written by saveResult; loadVirusResults sets it from the installed package's label for
	 * type 2 rows.
	 */
	private String programName;
	
	/**
	 * Compared with the scanned size by containsItem and containsFileSize to tell stored results
	 * for the same path or package apart.
	 */
	private long filesize;
	
	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getFullPath() {
		return fullPath;
	}
	
	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}
	
	public String getVirusName() {
		return virusName;
	}

	public void setVirusName(String virusName) {
		this.virusName = virusName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCloudsecurityDesc() {
		return cloudsecurityDesc;
	}

	public void setCloudsecurityDesc(String cloudsecurityDesc) {
		this.cloudsecurityDesc = cloudsecurityDesc;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public boolean isNativeEngineVirus() {
		return isNativeEngineVirus;
	}

	public void setNativeEngineVirus(boolean isNativeEngineVirus) {
		this.isNativeEngineVirus = isNativeEngineVirus;
	}

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
}
