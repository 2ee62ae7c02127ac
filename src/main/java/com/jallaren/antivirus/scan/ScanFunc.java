/*
 * Declares the Java side of a native engine and forwards engine events to an optional observer.
 * The static block loads the native library once, when the class initializes, and each native
 * method is resolved against it. The Handle methods pass their arguments on to the observer given
 * to the constructor or setter, and do nothing while it is null.
 */
package com.jallaren.antivirus.scan;

import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.scan.i.IScanFuncObserver;

public class ScanFunc
{
    /**
     * May be null; each Handle method checks it before forwarding.
     */
    IScanFuncObserver mObserver = null;
    
    public ScanFunc(IScanFuncObserver observer)
    {
        mObserver = observer;
    }
    
    /**
     * Implemented in the loaded library; calling a native method that has no bound implementation
     * throws UnsatisfiedLinkError.
     */
    public native String avEngineCheckFile(String fileName, String DBPath, String TempPath, int param);
    
    public native int avEngineLoad(String sDBPath, String cCacheDir, String cTempDirPath, String cAppExtList, int nMEM);
    
    public native String avEngineGetCertHash(String cPath);
    
    public native int avEngineGetCertInfo(String cPath);
    
    public native int avEngineEnd(int errcode); 
    
    public native int avEngineMergeDB(String cPathSrc, String cPathDst);
    
    public native int isAvEngineLoad(int errcode);
    
    public native int avEngineSetTempDirInfo(int maxAllow, int flag);
    
    public native int avEngineSetPostfixString(String extList);
    
    public native int avEngineUpdateDB(String updatePath);
    
    public native int avRefreshFileMap(int mode);
    
    public native static float nativeVersion();

    
    static
    {
        CommonMethod.loadNativeLibrary("libnetqinantivirus.so");
    }
    
    /**
     * Returns 0 for any path; the argument is not read and no native method is called.
     */
    public int GetCertInfo(String cAppPath)
    {
        return 0;
    }
    
    public void HandleUpdateDBCount(int count)
    {
        if (mObserver != null)
        {
            mObserver.onUpdateDBCount(count);
        }
    }
    
    /**
     * Only count and maxcount reach the observer; reserved is dropped.
     */
    public void HandleUpdateDBProgress(int count, int maxcount, int reserved)
    {

        if (mObserver != null)
        {
            mObserver.onUpdateDBProgress(count, maxcount);
        }
    }
    
    public void HandleScanSubFile(String filename)
    {
        if (mObserver != null)
        {
            mObserver.onScanSubFile(filename);
        }
    }
    
    public void HandleDecompressedSubFile(String filename)
    {
        if (mObserver != null)
        {
            mObserver.onDecompressSubFile(filename);
        }
    }
    
    public void setIScanFuncObserver(IScanFuncObserver observer)
    {
        mObserver = observer;
    }
}
