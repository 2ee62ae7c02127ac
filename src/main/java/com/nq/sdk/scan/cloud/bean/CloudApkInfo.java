/*
 * Holds the cloud-scan description of one installed APK: its package, version and install details,
 * the score and security values from the server, and the raw manifest and certificate bytes.
 * Identity rests on install path, package name and virus name together, and equals and hashCode
 * both use exactly these three. As a result, the same package at the same path with two different
 * virus names gives two distinct entries in sets and maps. Most values are kept as strings; only
 * isHarm and isSecure parse security as an integer.
 */
package com.nq.sdk.scan.cloud.bean;

import com.jallaren.codec.Base64;

import java.io.Serializable;
import java.util.List;

 public class CloudApkInfo implements Serializable{
	 
	    private String security = null; // security >=50 security apk
	    private String wanted = "";     // 1 = auto upload ; 0 = not
	    private String name = "";
	    private String pkgName = "";
	    private String score = null;
	    private String version = null;
	    private String rclass = null;
	    private String serverId = null;
	    /**
	     * Raw manifest bytes. getManiFest returns them Base64-encoded, or "" when null, and
	     * clearData releases them.
	     */
	    private byte[] maniFest = null;
	    /**
	     * Certificate bytes, returned unchanged by getCertRSA and also released by clearData.
	     */
	    private byte[] certRSA = null;
	    private String sha1 = null;
	    /**
	     * Defaults to the string "0" rather than null.
	     */
	    private String id = "0";
	    private String size = null;
	    private String versionName =null;
	    private String intallTime = "";
	    /**
	     * Boxed, so setSystemApp(null) is stored as is and isSystemApp then returns null.
	     */
	    private Boolean systemApp = false;
	    private String installPath = "";
	    private String virusName = "";
	    private String versionCode = null;
	    private String part = null;
	    private String cnt  = null;
		private String cntUniq =null;
		private String first =null;
	    private String detectClassId = null;
	    private String detectClassText = null;
	    private String myScore =null;
	    private boolean isAmDownload = false;
	    private String Reason =null;
	    private String Advice =null;
	    private String securityDesc = null;
	    private String romSecurityDesc = null;
	    private String romSecurityAdvice = null;
	    private String Note = null;
	    
	    /**
	     * Public raw List with no accessor here; it is null until something assigns it.
	     */
	    public List runingServiceList = null;

	    /**
	     * Drops only the two byte arrays. The identity fields are untouched, so equals and
	     * hashCode results do not change, and getManiFest returns "" afterwards.
	     */
	    public void clearData(){
	        maniFest = null;
	        certRSA  = null;
	    }

	    @Override
	    public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (obj == null)
	            return false;
	        if (getClass() != obj.getClass())
	            return false;
	        CloudApkInfo other = (CloudApkInfo) obj;
	        if (installPath == null) {
	            if (other.installPath != null)
	                return false;
	        } else if (!installPath.equals(other.installPath))
	            return false;
	        if (pkgName == null) {
	            if (other.pkgName != null)
	                return false;
	        } else if (!pkgName.equals(other.pkgName))
	            return false;
	        if (virusName == null) {
	            if (other.virusName != null)
	                return false;
	        } else if (!virusName.equals(other.virusName))
	            return false;
	        return true;
	    }

	    public String getAdvice() {
	        return Advice;
	    }

	    public byte[] getCertRSA() {
	        return certRSA;
	    }

	    public String getCnt() {
	        return cnt;
	    }

	    public String getCntUniq() {
	        return cntUniq;
	    }

	    public String getDetectClassId() {
	        return detectClassId;
	    }

	    public String getDetectClassText() {
	        return detectClassText;
	    }

	    public String getFirst() {
	        return first;
	    }

	    public String getId() {
	        return id;
	    }

	    public String getInstallPath() {
	        return installPath;
	    }

	    public String getIntallTime() {
	        return intallTime;
	    }

	    public boolean getIsAmDownLoad() {
	        return isAmDownload;
	    }

	    public String getManiFest() {
	        String maniFestStr = "";
	        if (maniFest != null)
	            maniFestStr = new String(Base64.encode(maniFest));
	        return maniFestStr;
	    }

	    public byte[] getManiFestByte() {
	        return maniFest;
	    }

	    public String getMyScore() {
	        return myScore;
	    }

	    public String getName() {
	        return name;
	    }

	    public String getNote() {
	        return Note;
	    }

	    public String getPart() {
	        // Maps null to "" so callers can use the part without a null check.
	        return part == null ? "" : part;
	    }

	    public String getPkgName() {
	        return pkgName;
	    }

	    public String getRclass() {
	        return rclass;
	    }

	    public String getReason() {
	        return Reason;
	    }
	    
	    public String getRomSecurityAdvice() {
			return romSecurityAdvice;
		}
	    public String getRomSecurityDesc() {
			return romSecurityDesc;
		}
	    public String getScore() {
	        return score;
	    }
	    public String getSecurity() {
	        return security;
	    }
	    public String getSecurityDesc() {
			return securityDesc;
		}

	    public String getServerId() {
	        return serverId;
	    }

	    public String getSha1() {
	        // Maps a null SHA-1 to "" in the same way.
	        return sha1 == null ? "" : sha1;
	    }

	    public String getSize() {
	        return size;
	    }

	    public String getVersion() {
	        return version;
	    }

	    public String getVersionCode() {
	        return versionCode;
	    }

	    public String getVersionName() {
	        return versionName;
	    }

	    public String getVirusName() {
	        return virusName;
	    }

	    public String getWanted() {
	        return wanted;
	    }

	    @Override
	    public int hashCode() {
	        final int prime = 31;
	        int result = 1;
	        result = prime * result + ((installPath == null) ? 0 : installPath.hashCode());
	        result = prime * result + ((pkgName == null) ? 0 : pkgName.hashCode());
	        result = prime * result + ((virusName == null) ? 0 : virusName.hashCode());
	        return result;
	    }

	    public boolean isAutoUpload() {
	        // Only the exact string "1" counts as auto upload. Throws NullPointerException if
	        // wanted was set to null.
	        return wanted.toLowerCase().equals("1");
	    }

	    public boolean isHarm() {
	        // The && binds before ?:, so a null security short-circuits to false without parsing.
	        // Any other value must parse as an int, or NumberFormatException is thrown. Only
	        // exactly 10 is harmful: "10" gives true, while "30" gives false both here and in
	        // isSecure.
	        return security != null && (Integer.parseInt(security) == 10) ? true : false;
	    }

	    public boolean isSecure() {
	        // True from 50 upward: "50" and "80" give true, "49" gives false. Null gives false,
	        // and non-numeric text throws NumberFormatException.
	        return security != null && (Integer.parseInt(security) >= 50) ? true : false;
	    }

	    public Boolean isSystemApp() {
	        return systemApp;
	    }

	    public void setAdvice(String string) {
	        Advice = string;
	    }

	    public void setCertRSA(byte[] cer) {
	        this.certRSA = cer;
	    }

	    public void setCnt(String cnt) {
	        this.cnt = cnt;
	    }

	    public void setCntUniq(String cntUniq) {
	        this.cntUniq = cntUniq;
	    }

	    public void setDetectClassId(String detectClassId) {
	        this.detectClassId = detectClassId;
	    }

	    public void setDetectClassText(String detectClassText) {
	        this.detectClassText = detectClassText;
	    }

	    public void setFirst(String first) {
	        this.first = first;
	    }

	    public void setId(String id) {
	        this.id = id;
	    }

	    public void setInstallPath(String installPath) {
	        this.installPath = installPath;
	    }

	    public void setIntallTime(String intallTime) {
	        this.intallTime = intallTime;
	    }

	    public void setManiFest(byte[] mf) {
	        this.maniFest = mf;
	    }

	    public void setMyScore(String myScore) {
	        this.myScore = myScore;
	    }

	    public void setName(String name) {
	        this.name = name;
	    }

	    public void setNote(String string) {
	        Note = string;
	    }

	    public void setPart(String part) {
	        this.part = part;
	    }

	    public void setPkgName(String pkgName) {
	        this.pkgName = pkgName;
	    }

	    public void setRclass(String rclass) {
	        this.rclass = rclass;
	    }

	    public void setReason(String string) {
	        Reason = string;
	    }

	    
	    public void setRomSecurityAdvice(String romSecurityAdvice) {
			this.romSecurityAdvice = romSecurityAdvice;
		}
	    public void setRomSecurityDesc(String romSecurityDesc) {
			this.romSecurityDesc = romSecurityDesc;
		}
	    
	    public void setScore(String score) {
	        this.score = score;
	    }

	    public void setSecurity(String security) {
	        this.security = security;
	    }
	    
	    public void setSecurityDesc(String securityDesc) {
			this.securityDesc = securityDesc;
		}

	    public void setServerId(String serverId) {
	        this.serverId = serverId;
	    }

	    public void setSha1(String sha1) {
	        this.sha1 = sha1;
	    }

	    public void setSize(String size) {
	        this.size = size;
	    }

	    public void setSystemApp(Boolean isSystemApp) {
	        this.systemApp = isSystemApp;
	    }

	    public void setVersion(String version) {
	        this.version = version;
	    }

	    public void setVersionCode(String versionCode) {
	        this.versionCode = versionCode;
	    }

	    public void setVersionName(String versionName) {
	        this.versionName = versionName;
	    }

	    public void setVirusName(String virusName) {
	        this.virusName = virusName;
	    }

	    public void setWanted(String wanted) {
	        this.wanted = wanted;
	    }
}
