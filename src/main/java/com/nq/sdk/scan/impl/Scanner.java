package com.nq.sdk.scan.impl;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import com.jallaren.antivirus.scan.ScanFunc;
import com.jallaren.datetime.DateUtils;
import com.nq.sdk.scan.ScanCommon;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.AppInfo;
import com.nq.sdk.common.report.EventReporter;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.PrefsWrapper;
import com.nq.sdk.common.util.VirusDbPaths;
import com.nq.sdk.scan.i.IUpdateVirusDBCallback;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple wrapper for ScanFunc, provide several scan interface and update
 * virus db function.
 * 
 */
public class Scanner {

    /** Jallaren engine interface. */
    private ScanFunc engine;

    /** Context. */
    private Context appContext;

    /** Managed configuration. */
    private PrefsWrapper prefStore;

    /** Singleton: the only static object. */
    private static Scanner instance = null;

    /** Observer of ScanFunc. */
    private ScanAndUpdateVirusDBObserver observer;

    /** Update operation lock. */
    private static Object updateLock = new Object();

    /** Is engine initialized. */
    private boolean engineLoaded = false;

    /** The result of last scan operation. */
    private VirusEngineCheckFile lastCheckResult;

    /** Singleton: use getInstance method to get the only instance. */
    private Scanner(Context applicationContext) {
        // The application context is kept so the singleton does not hold an activity alive.
        this.appContext = applicationContext.getApplicationContext();
        this.prefStore = NQSPFManager
                .initInstance(appContext).imConfigPrefs;
    }

    /**
     * Apply the given virus db to the engine.
     * 
     * @param engineVirusDbPath
     *            VirusDB path.
     * @param version
     *            Virus db version.
     * @return 0:success other:failure.
     */
    private int applyVirusDB(String engineVirusDbPath, String version) {

        int result;

        // With no engine yet, load one first; the db can only be applied to a loaded engine.
        if(engine == null)
        {
            result = loadEngine();

            if (result == 0) {
                result = engine.avEngineUpdateDB(engineVirusDbPath);
            }
        } else {

            result = engine.avEngineUpdateDB(engineVirusDbPath);

            // A failed update on a live engine gets one retry after a full reload.
            if (result != 0) {
                result = reloadEngine();
                if (result == 0) {
                    result = engine.avEngineUpdateDB(engineVirusDbPath);
                }
            }
        }

        // The stored version changes only when the engine accepted the db, so a failed update
        // leaves the old version recorded.
        if (result == 0) {
            NQSPFManager.initInstance(appContext).imConfigPrefs.putString(
                    NQSPFManager.EnumIMConfig.virusDBVer, version);
            NQSPFManager.initInstance(appContext).imConfigPrefs.putString(
                    NQSPFManager.EnumIMConfig.virusDBUpdateTime, DateUtils.getCurrentCompactTime());

            ScanLog.logDebug("ScanController", "updateVirusDB v = " + version);
            EventReporter.report(121, "", appContext
                    .getFilesDir().getPath());
        } else {
            EventReporter.report(122, "", appContext
                    .getFilesDir().getPath());
        }

        // The db file is deleted whether or not it was applied, so a failed db is not offered
        // again from this path.
        ScanCommon.deleteFile(engineVirusDbPath);
        
        return result;
    }

    /**
     * Parse json result.
     * 
     * @param source input json string
     * @return Json result.
     */
    private VirusEngineCheckFile parseCheckResult(String source) {

        // On malformed JSON the partly filled result is returned; err then stays at its default 0
        // unless it was already parsed.
        VirusEngineCheckFile result = new VirusEngineCheckFile();

        try {
            JSONObject jsonObject = new JSONObject(source);
            result.setErr(jsonObject.optInt("err"));
            result.setCertHash(jsonObject.optString("CertHash"));
            result.setIsVirus(jsonObject.optBoolean("IsVirus"));
            result.setRipper(jsonObject.optInt("ripper"));

            // The literal text "null" and an empty string both become a Java null, so callers test
            // for null only.
            if ("null".equals(jsonObject.optString("NickName"))
                    || "".equals(jsonObject.optString("NickName"))) {
                result.setNickname(null);
            } else {
                result.setNickname(jsonObject.optString("NickName"));
            }

            if ("null".equals(jsonObject.optString("VirusClass"))
                    || "".equals(jsonObject.optString("VirusClass"))) {
                result.setVirusDescription(null);
            } else {
                result.setVirusDescription(jsonObject.optString("VirusClass"));
            }

            if ("null".equals(jsonObject.optString("VirusName"))
                    || "".equals(jsonObject.optString("VirusName"))) {
                result.setVirusName(null);
            } else {
                result.setVirusName(jsonObject.optString("VirusName"));
            }

            result.setWhiteList(jsonObject.optInt("WhiteList"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This class is singleton.
     * 
     * @param applicationContext Context.
     * @return Instance object of Scanner.
     */
    public static synchronized Scanner getInstance(Context applicationContext) {

        // Synchronized, so concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new Scanner(applicationContext);
        }

        return instance;
    }

    /**
     * Reload engine.
     * 
     * @return 0:success other:failure.
     */
    private synchronized int reloadEngine() {

        // release engine
        releaseEngine();

        // engine reload
        int result = loadEngine();

        // loadEngine never sets engineLoaded itself; callers that want isEngineReady to report
        // true must set it.
        if (result == 0) {
            engineLoaded = true;
        }

        return result;
    }

    /**
     * Load engine.
     * 
     * @return 0:success other:failure.
     */
    private synchronized int loadEngine() {

        // A failed asset copy is only logged; the engine load below still runs and reports its own
        // result.
        try {
            VirusDbPaths.copyVirusDbAssets(appContext);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // Engine startup.
        engine = new ScanFunc(observer);

        String imei = CommonMethod.getImei(appContext);
        int result;

        // Engine load.
        result = engine.avEngineLoad(VirusDbPaths.getVirusDbPaths(appContext),
                VirusDbPaths.getAndroidVirusDbPaths(appContext),
                VirusDbPaths.getZipTempDirPath(appContext), imei,
                0);
        // Temp dir limits are set only after a successful load.
        if (result == 0) {
            StatFs sf = new StatFs(VirusDbPaths.getZipTempDirPath(appContext));
            // For example 4096-byte blocks and 1000 free blocks give 4,096,000 - 262,144 =
            // 3,833,856 bytes. The sizes are worked out as long and capped at the int the engine
            // takes, so a volume over 2 GB does not overflow.
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();

            // reserve 256K of the available space
            engine.avEngineSetTempDirInfo((int) Math.min(Integer.MAX_VALUE, availCount * blockSize - 0x40 * 0x1000),
                    (int) Math.min(Integer.MAX_VALUE, blockSize * blockCount));
        }

        return result;
    }

    /**
     * Releasing engine.
     */

    private synchronized void releaseEngine() {

        if (null != engine) {
            engine.avEngineEnd(0);
            engine = null;
        }
    }

    /**
     * Update virus db.
     * 
     * @param callback
     *            UI observer.
     * @param engineVirusDbPath
     *            New virus db path.
     * @param version
     *            Virus db ID.
     * @return 0:success other:failure.
     */
    public synchronized int updateVirusDB(
            IUpdateVirusDBCallback callback, String engineVirusDbPath,
            String version) {
        // Holding updateLock as well as this object's monitor keeps updateVirusDB and
        // refreshEngine from overlapping.
        synchronized (updateLock) {

            int result;

            // The UI callback is attached only for the length of this update and detached below,
            // even on failure.
            if (callback != null && observer != null) {
                observer.setUpdateVirusDBCallback(callback);
            }

            // Update local db.
            result = applyVirusDB(engineVirusDbPath, version);

            // After the db is applied, the engine is reloaded so scans use the new db.
            if (result == 0) {
                // Reload VirusDB and start for virus check.
                result = reloadEngine();
            }

            // Update completed, the message to the UI.
            if (callback != null) {
                callback.onUpdateLocalAVDBFinish(result);
            }

            // disable observer.
            if (observer != null) {
                observer.setUpdateVirusDBCallback(null);
            }

            // Wakes one thread waiting on updateLock, if there is one.
            updateLock.notify();

            return result;
        }
    }

    /**
     * Scan single file.
     * 
     * @param filePath
     *            File path.
     * @param packagename
     *            Package name.
     * @param flags
     *            Scan flag string passed to the engine.
     * @param bRxipr Deep scan
     * @return Virus name, "duplicate_dex", or null when no virus is found or
     *         the engine is not loaded or failed.
     */
    public synchronized String scanFile(String filePath,
            final String packagename, String flags, final boolean bRxipr, final boolean shallSuspScan) {
        // Flags: bit 1 is set unless it is a deep scan. Without suspicious scan, bits 2 and 8 are
        // added, so a normal non-deep scan passes 1|2|8 = 11.
        int iDefault = 0;
        String result = null;
        if (engine != null) {
            //check if deep scan
            int iImportant = 1;
            if (bRxipr) {
                iImportant = 0;
            }
            int iDefaultFlags = iImportant | iDefault;
            //check if suspend scan
            int iSusFlags = 2;
            if (shallSuspScan) {
                iSusFlags = iDefaultFlags;
            } else {
                iSusFlags = iSusFlags | iDefaultFlags | 8;
            }

            try {
                result = engine.avEngineCheckFile(filePath, packagename, flags, iSusFlags);
            } catch (Exception e) {
                e.printStackTrace();
                // An engine exception becomes an empty string, which fails JSON parsing and is
                // then read as err 0 with no virus name.
                result = "";
            }

            ScanLog.logError("bai", result);
            lastCheckResult = parseCheckResult(result);

            ScanLog.logError("Scan", "packageName=" + packagename + " bai=" + lastCheckResult.getWhiteList());

            // The raw engine string is dropped; only the parsed virus name or the marker is
            // returned.
            result = null;
            if (lastCheckResult.getErr() == 0) {
                result = lastCheckResult.getVirusName();

                ScanLog.logError("bai", "certhash:" + lastCheckResult.getCertHash());
                // A clean result with a negative ripper value is reported as "duplicate_dex"
                // rather than null.
                if (result == null && lastCheckResult.getRipper() < 0) {
                    result = "duplicate_dex";
                }
            }
        }

        return result;
    }

    /**
     * Setting the observer callback.
     * 
     * @param observer
     *            Observer callback of ScanAndUpdateVirusDBObserver.
     */
    public void setObserver(ScanAndUpdateVirusDBObserver observer) {
        // Not synchronized; an engine created later by loadEngine picks up this observer through
        // its constructor.
        this.observer = observer;

        if (null != engine) {
            engine.setIScanFuncObserver(observer);
        }
    }

    /**
     * Reload ScanFunc, applying a pending new virus db if there is one.
     * 
     * @return true on success.
     */
    public synchronized boolean refreshEngine() {
        synchronized (updateLock) {

            boolean result = true;

            String newestVer = AppInfo
                    .getDefaultVirusDbVersion(appContext);
            String currentVer = prefStore.getString(
                    NQSPFManager.EnumIMConfig.virusDBVer, newestVer);

            // Pending new virus db version and path.
            String candidateVer = prefStore.getString(
                    NQSPFManager.EnumIMConfig.newVirusDBVer, "");
            String candidatePath = prefStore.getString(
                    NQSPFManager.EnumIMConfig.newVirusDBPath, "");
            // The pending db is applied only if it is non-empty, differs from the current version
            // and its file still exists.
            if (!currentVer.equals(candidateVer) && !TextUtils.isEmpty(candidateVer)
                    && (new File(candidatePath)).exists()) {
                if (applyVirusDB(candidatePath, candidateVer) == 0) {
                    // After a successful apply, the engine is released and loaded again so it
                    // starts on the new db.
                    releaseEngine();
                    if (loadEngine() == 0) {
                        engineLoaded = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else if (!isEngineReady()) {
                if (loadEngine() == 0) {
                    engineLoaded = true;
                } else {
                    result = false;
                }
            }

            updateLock.notify();

            return result;

        }
    }

    /**
     * To check whether engine ready.
     * 
     * @return Engine started.
     */
    public boolean isEngineReady() {
        // Both checks are needed: the engine can exist from loadEngine while engineLoaded is still
        // false.
        return engine != null && engineLoaded == true;
    }

    /**
     * Get scan virus description result.
     * 
     * @return Virus description.
     */
    public String getVirusDescription() {
        // Returns data from the most recent scanFile call only; a later scan overwrites it.
        if (engine != null && null != this.lastCheckResult) {
            return lastCheckResult.getVirusDescription();
        }

        return null;
    }

    public String getNickname() {
        if (engine != null && null != this.lastCheckResult) {
            return lastCheckResult.getNickname();
        }
        return null;
    }

    /**
     * Parsed form of the engine's JSON check result; the field names follow the JSON keys.
     */
    public static class VirusEngineCheckFile implements Serializable
    {
        private static final long serialVersionUID = -872784452197992437L;

        private int err;
        private String CertHash;
        private boolean IsVirus;
        private int ripper;
        private String Nickname;
        private String VirusClass;
        private String VirusName;
        private int WhiteList;

        public String getCertHash() {return CertHash;}
        public int getErr() {return err;}
        public boolean getIsVirus() {return IsVirus;}
        public String getNickname() {return Nickname;}
        public int getRipper() {return ripper;}
        public String getVirusDescription() {return VirusClass;}
        public String getVirusName() {return VirusName;}
        public int getWhiteList() {return WhiteList;}

        public void setCertHash(String value) {CertHash = value;}
        public void setErr(int value) {err = value;}
        public void setIsVirus(boolean isVirus) {IsVirus = isVirus;}
        public void setNickname(String value) {Nickname = value;}
        public void setRipper(int value) {ripper = value;}
        public void setVirusDescription(String value) {VirusClass = value;}
        public void setVirusName(String value) {VirusName = value;}
        public void setWhiteList(int value) { WhiteList = value;}
    }
}
