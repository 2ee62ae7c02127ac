/*
 * Keeps scan results in the VirusResult table and converts between stored VirusResultItem rows and
 * the ScanResultItem objects callers use. Each public method opens the database through a new
 * CloudApkInfoDaoConfig, and database exceptions are printed and swallowed, so reads fall back to
 * an empty list or false. updateResult is the write path: it reads the filtered results, deletes a
 * matching stored entry, decides which of the two to keep and saves that one.
 */
package com.nq.sdk.scan.resultdb;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jallaren.db.DbUtils;
import com.jallaren.db.sqlite.Selector;
import com.jallaren.db.sqlite.WhereBuilder;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.scan.bean.ScanResultItem;

import java.util.ArrayList;
import java.util.List;

public class VirusResultDbHelper {
	/* Get virus scan results in database */
	public static List loadVirusResults(Context context) {
		// Returns a new list that is never null; rows whose package is not installed, whose file
		// is gone, or whose type is neither 1 nor 2 are left out of it but stay in the table.
		PackageManager pm = context.getPackageManager();
		List<ScanResultItem> resultItems = new ArrayList<ScanResultItem> ();
		List<VirusResultItem> list = new ArrayList<VirusResultItem>();
		try {
			// If the query throws, list stays the empty list created above, and a null from
			// findAll is handled by the check below.
			list = DbUtils.create(new CloudApkInfoDaoConfig(context))
					.findAll(Selector.from(VirusResultItem.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(list != null && list.size() > 0){
			 int n = list.size();
			 for(int i=0;i< n;i++){
			 	VirusResultItem virusResultItem = list.get(i);
			 	if(virusResultItem.getType() == 2){
			 		try {
			 			// Type 2 entries name an installed package; its current label replaces any
			 			// stored name, and a package that is not installed throws
			 			// NameNotFoundException, so that entry is skipped.
			 			String mProgramName = pm.getApplicationInfo(virusResultItem.getPackageName(), PackageManager.GET_ACTIVITIES).loadLabel(pm).toString();
			 			virusResultItem.setProgramName(mProgramName);
			 			addToScanResults(resultItems,virusResultItem);
			 		} catch (PackageManager.NameNotFoundException e) {
			 			e.printStackTrace();
			 		}
			 	}else if(virusResultItem.getType() == 1){
			 		// Type 1 entries name a file and are returned only while that file still
			 		// exists.
			 		if(CommonMethod.fileExists(virusResultItem.getFullPath())){
			 			addToScanResults(resultItems,virusResultItem);
			 		}
			 	}
			 }
			 return resultItems;
		}
		return resultItems;	
	}

	/* Delete database results by package name */
	public static void deleteByPackageName(Context context, String packageName) {
		// Removes every row with this package name, whatever its path or size.
		try {
			DbUtils db = DbUtils.create(new CloudApkInfoDaoConfig(context));
			WhereBuilder b = WhereBuilder.b();
			b.and("packageName", "=", packageName);
			db.delete(VirusResultItem.class, b);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* Deposited into the returned object list */
	private static void addToScanResults(List<ScanResultItem> virusResultItemList, VirusResultItem resultItem) {
		// A null target list makes this a no-op.
		if (virusResultItemList != null) {
			virusResultItemList.add(new ScanResultItem(resultItem.getPackageName(),
					resultItem.getFullPath(), resultItem.getVirusName(), resultItem.getCategory(),
					resultItem.getDescription(), resultItem.getDesc(), resultItem.getCloudsecurityDesc(),
					resultItem.isDeleted(), resultItem.getType(), resultItem.getResultType(), 
					resultItem.isNativeEngineVirus(),resultItem.getClassify(),resultItem.getProgramName(),resultItem.getFilesize()));

		}
	}
	
	/* Determine whether the database has this result */
	//IF YOU CHANGE database fileds,so you have to modify the sql where condition
	public static boolean containsItem(Context context, ScanResultItem item) {
		// Returns true only when some row has the same path and package and also the same size;
		// for example, a stored row of 1024 bytes does not match an item of 2048 bytes at the same
		// path.
		try {
			DbUtils db = DbUtils.create(new CloudApkInfoDaoConfig(context));
			WhereBuilder bf = WhereBuilder.b();
			bf.and("fullPath", "=", item.fullPath);
			bf.and("packageName", "=", item.packageName);
			List<VirusResultItem> list = db.findAll(Selector.from(VirusResultItem.class).where(bf));
			if (list != null && list.size() > 0) {
				int size = list.size();
				for(int i = 0; i < size; i++){
					VirusResultItem virusResultItem = list.get(i);
					if(item.fileSize == virusResultItem.getFilesize()){
						return true;
					}
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/* Determine whether the database has this result */
	//IF YOU CHANGE database fileds,so you have to modify the sql where condition
	public static boolean containsFileSize(Context context, String PackageName, long fileSize) {
		try {
			DbUtils db = DbUtils.create(new CloudApkInfoDaoConfig(context));
			WhereBuilder bf = WhereBuilder.b();
			bf.and("packageName", "=", PackageName);
			// Unlike containsItem, the path is ignored, so a row for any file of this package with
			// the given size counts.
			List<VirusResultItem> list = db.findAll(Selector.from(VirusResultItem.class).where(bf));
			if (list != null && list.size() > 0) {
				int size = list.size();
				for(int i = 0; i < size; i++){
					VirusResultItem virusResultItem = list.get(i);
					if(virusResultItem.getFilesize() == fileSize){
						return true;
					}
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void updateResult(Context context, ScanResultItem vri) {
		// Results with neither a package nor a path, and results whose resultType is 2, are never
		// stored.
		if (vri.packageName == null && vri.fullPath == null)
			return;
		
		if(vri.resultType == 2)
			return;
		
        // Only results that pass loadVirusResults' filters are compared, and only the first one
        // equal to vri is replaced.
        List<ScanResultItem> results = loadVirusResults(context);
        // Remove old and insert new result; a native result keeps a stored cloud result that has a
        // description.
        for (ScanResultItem item : results) {
            if (item.equals(vri)) {
            	// When the new result comes from the native engine but the stored one is a cloud
            	// result with a real description (not empty and not the text "null"), the stored
            	// one is saved again instead, so the cloud description is kept.
            	if(vri.isNativeEngineVirus && !item.isNativeEngineVirus && item.cloudsecurityDesc != null 
            			&& item.cloudsecurityDesc.length() > 0 && !item.cloudsecurityDesc.equalsIgnoreCase("null")){
            		vri = item;
            	}
            	// deleteResult removes every row with the same path and package, not only this one
            	// item.
            	deleteResult(context, item);
            	break;
            }
        }
        // By Java precedence this reads as (not native and description null or empty) or
        // description equal to "null" ignoring case; for example, a cloud result with an empty
        // description, or any result whose description is "NULL", is saved as native.
        if(!vri.isNativeEngineVirus && (vri.cloudsecurityDesc == null || 
        		(vri.cloudsecurityDesc != null && vri.cloudsecurityDesc.length() == 0)) ||
        		(vri.cloudsecurityDesc != null && vri.cloudsecurityDesc.equalsIgnoreCase("null"))){
        	vri.isNativeEngineVirus = true;
        }
        saveResult(context, vri);
    }

	/* Delete results from database */
	private static void deleteResult(Context context, ScanResultItem vri){
		try {
			DbUtils db = DbUtils.create(new CloudApkInfoDaoConfig(context));
			WhereBuilder bf = WhereBuilder.b();
			// Rows are matched on the path and package pair, the same columns containsItem
			// queries.
			bf.and("fullPath", "=", vri.fullPath);
			bf.and("packageName", "=", vri.packageName);
			db.delete(VirusResultItem.class, bf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/* Create results stored in the database */
	private static void saveResult(Context context, ScanResultItem vri){
			try {
				DbUtils db = DbUtils.create(new CloudApkInfoDaoConfig(context));
				VirusResultItem virusResultItem = new VirusResultItem();
				virusResultItem.setPackageName(vri.packageName);
				virusResultItem.setFullPath(vri.fullPath);
				virusResultItem.setVirusName(vri.virusName);
				virusResultItem.setCategory(vri.categoryDesc);
				virusResultItem.setDescription(vri.description);
				virusResultItem.setDesc(vri.virusDetailDesc);
				virusResultItem.setCloudsecurityDesc(vri.cloudsecurityDesc);
				virusResultItem.setDeleted(vri.isDeleted);
				virusResultItem.setType(vri.type);
				virusResultItem.setResultType(vri.resultType);
				virusResultItem.setNativeEngineVirus(vri.isNativeEngineVirus);
				// classify is stored as its toString text and left unset when null; programName is
				// not copied here, and loadVirusResults fills it from the package manager for type
				// 2 entries.
				if(vri.classify != null){
					virusResultItem.setClassify(vri.classify.toString());
				}
				virusResultItem.setFilesize(vri.fileSize);
				db.save(virusResultItem);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
