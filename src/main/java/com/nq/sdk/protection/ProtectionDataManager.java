/*
 * Stores protection lists as XML files and mirrors package lists into a database. saveConfig
 * checks its input and has writeXmlFile stream the records through buildXml into a file. For the
 * three software-library types it then calls syncCategoryToDb, which reloads that type's file from
 * the app's files directory through UrlListParser and replaces the category's rows in one
 * transaction. Integer config types 0 to 4 choose file names through getFileName, and the load
 * helpers read those files back as a set or as a keyed map. updateInstalledApps separately
 * rebuilds installed flags from the package manager, and all database work goes through the
 * db-package class with the same simple name, written fully qualified.
 */
package com.nq.sdk.protection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Xml;

import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.net.config.NetConstants;
import com.nq.sdk.net.parser.UrlListParser;
import com.nq.sdk.protection.model.ProtectCategory;
import com.nq.sdk.scan.cloud.bean.AppRecord;
import com.nq.sdk.scan.resultdb.VirusResultDbHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ProtectionDataManager {

    /**
     * Maps a config type to a file name with a leading slash, because callers append it directly
     * to the files directory path. Type 3, for example, yields "/Furls.xml", and any value outside
     * 0 to 4 falls back to "/PSoftwarelib.xml".
     */
    private static String getFileName(int type) {
        String fileName = "/PSoftwarelib.xml";
        switch (type){
        case 0:
            fileName = "/PSoftwarelib.xml";
            break;
        case 1:
            fileName = "/FSoftwarelib.xml";
            break;
        case 2:
            fileName = "/GSoftwarelib.xml";
            break;
        case 3:
            fileName = "/Furls.xml";
            break;
        case 4:
            fileName = "/FBuyUrls.xml";
            break;
        }
        return fileName;
    }
    /**
     * Writes the given records as an xml document of the given type to the writer.
     * 
     * @param list
     *            the records to write
     * @param ver
     *            the value of the root element's version attribute
     * @param type
     *            the document type, which selects the element names
     * @param writer
     *            the destination of the xml
     * @return the writer's text, or null on error
     */
    @SuppressWarnings("rawtypes")
    private static String buildXml(List list, String ver, String type, Writer writer) {
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(writer);

            /* <?xml version="1.0" encoding="UTF-8" standalone="yes" ?> */
            serializer.startDocument("UTF-8", true);

            // Type names are compared ignoring case, and any type that matches none of the four
            // names here, including "Furls", gets a Furls root.
            if (type.equalsIgnoreCase("PSoftwarelib")) {
                serializer.text("\n");
                serializer.startTag("", "PSoftwarelib");

            } else if (type.equalsIgnoreCase("FSoftwarelib")) {
                serializer.text("\n");
                serializer.startTag("", "FSoftwarelib");
            }
            else if (type.equalsIgnoreCase("GSoftwarelib")) {
                serializer.text("\n");
                serializer.startTag("", "GSoftwarelib");
            }
            else if(type.equalsIgnoreCase("EBuyUrls")){
                serializer.text("\n");
                serializer.startTag("", "EBuyUrls");
            }
            else {
                serializer.text("\n");
                serializer.startTag("", "Furls");
            }

            // XmlSerializer accepts attributes only directly after startTag, so the version has to
            // be written before any record text.
            serializer.attribute("", "version", ver);

            for (Object obj : list) {
                // Every element must be an AppRecord. Any other element throws ClassCastException,
                // which the catch below turns into a null result after part of the document has
                // already been written.
                AppRecord record = (AppRecord) obj;
                if (type.equalsIgnoreCase("PSoftwarelib")) {
                    serializer.text("\n");
                    serializer.text("\t");
                    serializer.startTag("", "PSoftware");
                } else if (type.equalsIgnoreCase("FSoftwarelib")) {
                    serializer.text("\n");
                    serializer.text("\t");
                    serializer.startTag("", "FSoftware");
                } 
                else if (type.equalsIgnoreCase("GSoftwarelib")) {
                    serializer.text("\n");
                    serializer.text("\t");
                    serializer.startTag("", "GSoftware");
                } 
                else if(type.equalsIgnoreCase("EBuyUrls")) {
                    serializer.text("\n");
                    serializer.text("\t");
                    serializer.startTag("", "EBuyUrl");
                } 
                else {
                    serializer.text("\n");
                    serializer.text("\t");
                    serializer.startTag("", "Furl");
                }
                // Attributes depend on the type. "Furls" gets only the URL, and "EBuyUrls" gets
                // URL, name and class. Every other type, including an unknown one that got Furl
                // elements above, gets the package name, class and three flags.
                if(type.equalsIgnoreCase("Furls")){
                    serializer.attribute("", NetConstants.ATTR_URL, record.getUrl());
                }
                else if(type.equalsIgnoreCase("EBuyUrls")) {
                    serializer.attribute("", NetConstants.ATTR_URL, record.getUrl());
                    serializer.attribute("", "name", record.getPkgName());
                    serializer.attribute("", "class", record.getClassName());
                }
                else{
                    serializer.attribute("", "pkgName", record.getPkgName());
                    serializer.attribute("", "class", record.getClassName());
                    // Each flag is turned into text by concatenating it with an empty string, so
                    // it appears in the attribute exactly as String.valueOf would print it.
                    serializer.attribute("", "isAdd", record.getIsAdd() + "");
                    serializer.attribute("", "isDelete", record.getIsDelete() + "");
                    serializer.attribute("", "isNeedReport", record.getIsNeedReport() + "");
                }

                if (type.equalsIgnoreCase("PSoftwarelib")) {
                    serializer.endTag("", "PSoftware");
                } else if (type.equalsIgnoreCase("FSoftwarelib")) {
                    serializer.endTag("", "FSoftware");
                }
                else if (type.equalsIgnoreCase("GSoftwarelib")) {
                    serializer.endTag("", "GSoftware");
                }
                else if(type.equalsIgnoreCase("EBuyUrls")) {
                    serializer.endTag("", "EBuyUrl");
                }
                else {
                    serializer.endTag("", "Furl");
                }
            }

            // The closing tag must match the root opened at the top, so this chain mirrors that
            // first one case for case.
            if (type.equalsIgnoreCase("PSoftwarelib")) {
                serializer.text("\n");
                serializer.endTag("", "PSoftwarelib");

            } else if (type.equalsIgnoreCase("FSoftwarelib")) {
                serializer.text("\n");
                serializer.endTag("", "FSoftwarelib");
            }
            else if (type.equalsIgnoreCase("GSoftwarelib")) {
                serializer.text("\n");
                serializer.endTag("", "GSoftwarelib");
            }
            else if(type.equalsIgnoreCase("EBuyUrls")) {
                serializer.text("\n");
                serializer.endTag("", "EBuyUrls");
            }
            else {
                serializer.text("\n");
                serializer.endTag("", "Furls");
            }
            // endDocument closes any start tags still open and flushes the serializer's output
            // into the writer.
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads "/Furls.xml" from the files directory as a set. The result is null when the file is
     * missing or cannot be parsed.
     */
    public static HashSet loadUrls(Context context){
        return loadSet(context, 3);
    }

    private static HashSet loadSet(Context context, int configType) {
        String fileName = getFileName(configType);
        return loadSetFromFile(context, fileName, configType);
    }
    
    //store DB table
    private synchronized static void syncCategoryToDb(Context context, ProtectCategory category){
        // Categories other than SNS, finance and game leave map null, so nothing is touched. When
        // the file is absent loadMap yields an empty map, in which case the delete below still
        // runs and no rows are inserted. Being synchronized on the class, this never interleaves
        // with another sync or with updateInstalledApps.
        HashMap<String, AppRecord> map = null;
        if(category == ProtectCategory.TYPE_SNS){
            map = loadMap(context, 0);
            ScanLog.logDebug("ProtectionDataManager", "CATEGORY_ACCOUNT size=" + map.size());
        
        }else if(category == ProtectCategory.TYPE_FINANCE){
            map = loadMap(context, 1);
            ScanLog.logDebug("ProtectionDataManager", "CATEGORY_PAYMENT size=" + map.size());
            
        }else if(category == ProtectCategory.TYPE_GAME){
            map = loadMap(context, 2);
            ScanLog.logDebug("ProtectionDataManager", "CATEGORY_GAME size=" + map.size());
        }
        if(map != null && map.keySet() != null ){
            // One transaction wraps the delete and all inserts. setTransactionSuccessful is
            // reached only when every insert returns normally, while endTransaction always runs
            // from the finally block.
            com.nq.sdk.protection.db.ProtectionDataManager.getInstance(context).beginTransaction();
            try{
                //update items in DB
                com.nq.sdk.protection.db.ProtectionDataManager.getInstance(context).deleteByType(category, 0);            
                for(Object key : map.keySet()){
                    // Rows are built from each record's own package name rather than from the map
                    // key.
                    com.nq.sdk.protection.db.ProtectionDataManager.getInstance(context).insertApp(map.get(key).getPkgName(), category, 0, 0, 0);
                }
                com.nq.sdk.protection.db.ProtectionDataManager.getInstance(context).setTransactionSuccessful();
                ScanLog.logDebug("ProtectionDataManager", "setTransactionSuccessful");
            }finally{
                com.nq.sdk.protection.db.ProtectionDataManager.getInstance(context).endTransaction();        
                ScanLog.logDebug("ProtectionDataManager", "endTransaction");
            }            
        }
    }
    
    /**
     * Sets the installed mark for one package without the transaction that updateInstalledApps
     * wraps around the same call.
     */
    public static void markPackage(Context context, String pkgname, int category){
        com.nq.sdk.protection.db.ProtectionDataManager.getInstance(context).setInstalled(pkgname, category);
    }
    
    /**
     * siteType is the destination file path and dbVersion is the document type given to buildXml,
     * which is the reverse of the names writeXmlFile uses. A null or empty list, or an empty path
     * or type, returns before anything is written, so an empty list never clears a stored file.
     */
    public static void saveConfig(Context context, List list, String ver, String siteType, String dbVersion){
        if(list == null || list.size() < 1 ){
            return;
        }
        if(TextUtils.isEmpty(siteType) || TextUtils.isEmpty(dbVersion)){
            return;
        }
        
        // The file is written first because the sync reloads its data from disk rather than from
        // list. For example, dbVersion "FSoftwarelib" produces an FSoftwarelib document and then
        // syncs TYPE_FINANCE from config type 1, "/FSoftwarelib.xml" in the files directory. URL
        // types are written but never synced.
        writeXmlFile(list, ver, siteType, dbVersion);
        //sync to DB
        if (dbVersion.equalsIgnoreCase("PSoftwarelib")) {
            syncCategoryToDb(context, ProtectCategory.TYPE_SNS);
        } else if (dbVersion.equalsIgnoreCase("FSoftwarelib")) {
            syncCategoryToDb(context, ProtectCategory.TYPE_FINANCE);
        }
        else if(dbVersion.equalsIgnoreCase("GSoftwarelib")){
            syncCategoryToDb(context, ProtectCategory.TYPE_GAME);
        }
    }

    public static void writeXmlFile(List list, String ver, String path, String type) {

        // The file is created if needed before it is opened. Opening a FileOutputStream then
        // truncates any earlier content, so a failure inside buildXml leaves only what was written
        // before that failure.
        CommonMethod.createFileIfMissing(path);

        FileOutputStream fos = null;

        try {
            File file = new File(path);
            fos = new FileOutputStream(file);
            OutputStreamWriter os_writer = new OutputStreamWriter(fos, "UTF-8");
            BufferedWriter writer = new BufferedWriter(os_writer);
            // buildXml catches its own errors and its result is ignored, so only IOExceptions from
            // opening the writer, flushing or closing reach the handlers below.
            buildXml(list, ver, type, writer);
            writer.flush();
            // Closing the buffered writer also closes fos. The finally block closes fos again,
            // which covers an exception thrown before this line.
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Uses the same config-type mapping as loadSet but returns keyed records; syncCategoryToDb is
     * its only caller.
     */
    private static HashMap<String, AppRecord> loadMap(Context context, int configType) {
        String fileName = getFileName(configType);
        return loadMapFromFile(context, fileName, configType);
    }
    
    /**
     * The stream is closed in the inner finally even when parsing throws. Any failure, including a
     * missing file, yields null rather than an empty set, unlike loadMapFromFile.
     */
    private static HashSet loadSetFromFile(Context context, String fileName, int configType) {
        
        HashSet set = null;
        try {
            FileInputStream fis = new FileInputStream(context.getFilesDir() + fileName);
            
            try {
                set = UrlListParser.parseSet(fis, configType);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            set = null;
        }
        
        return set;
    }
    
    /**
     * Runs in one transaction. It clears every installed flag, then walks all installed
     * applications and sets the flag with category 1 for each one that has a launch intent. An app
     * is skipped when VirusResultDbHelper already holds an entry for that package with the same
     * APK size. Apps without a launch intent stay cleared.
     */
    public synchronized static void updateInstalledApps(Context context){
        ScanLog.logDebug("ProtectionDataManager", "begin updateInstalledApps");
        com.nq.sdk.protection.db.ProtectionDataManager.getInstance(context).beginTransaction();
        try{
            com.nq.sdk.protection.db.ProtectionDataManager.getInstance(context).clearInstalledFlags();
                    
            final PackageManager pm = context.getPackageManager();
            //get a list of installed apps.
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            
            for (ApplicationInfo packageInfo : packages) {
                if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null){
                    File file = new File(packageInfo.publicSourceDir);
                    // File.length returns 0 when the APK cannot be read, so such an app is checked
                    // against a size of 0.
                    long appsize = file.length();
                    if (!VirusResultDbHelper.containsFileSize(context, packageInfo.packageName, appsize)) {
                        com.nq.sdk.protection.db.ProtectionDataManager.getInstance(context).setInstalled(packageInfo.packageName, 1);
                    }
                    
                }
            }
            com.nq.sdk.protection.db.ProtectionDataManager.getInstance(context).setTransactionSuccessful();
        }finally{
            com.nq.sdk.protection.db.ProtectionDataManager.getInstance(context).endTransaction();        
        }
        ScanLog.logDebug("ProtectionDataManager", "end updateInstalledApps");
    }

    
    /**
     * Starts from an empty map, so a missing file or an exception while opening or parsing gives
     * an empty map rather than null. The stream is closed in the finally block even when parsing
     * throws.
     */
    private static HashMap<String, AppRecord> loadMapFromFile(Context context, String fileName, int configType) {
        
        HashMap<String, AppRecord> map = new HashMap<String, AppRecord>();
        
        try {
            File dataFile = new File(context.getFilesDir() + fileName);
            if (dataFile.exists()) {
                FileInputStream fis = new FileInputStream(context.getFilesDir() + fileName);
                
                try {
                    map = UrlListParser.parseMap(fis, configType);
                } finally {
                    fis.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return map;
    }
    
}
