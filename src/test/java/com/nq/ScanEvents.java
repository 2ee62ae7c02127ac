/*
 * Each callback appends a short tag to log in call order, and onScanEnd also keeps the totals,
 * results and status. The fields are volatile and the log is synchronized, so a test thread can
 * read what another thread wrote.
 */
package com.nq;

import com.nq.sdk.scan.bean.ScanMode;
import com.nq.sdk.scan.bean.ScanResultItem;
import com.nq.sdk.scan.bean.ScanResultStatus;
import com.nq.sdk.scan.bean.VirusItem;
import com.nq.sdk.scan.i.IScanningCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records the events of a scan. */
public class ScanEvents implements IScanningCallback {
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	public volatile ScanResultStatus status;
	public volatile ArrayList<ScanResultItem> results;
	public volatile long scanned;

	@Override
	public void onScanBegin() {
		log.add("begin");
	}

	@Override
	public void onLocalScanBegin() {
		log.add("local");
	}

	@Override
	public void onLocalScanItem(int state, int type, String path, String virusName, String pkg, VirusItem item) {
		// A package item logs its package and a file item logs its file name, for example "item
		// <type> com.example.bad <virus name>".
		log.add("item " + type + " " + (pkg != null ? pkg : new File(path).getName()) + " " + virusName);
	}

	@Override
	public void onLocalScanEnd(ArrayList results) {
		log.add("local end");
	}

	@Override
	public void onCloudScanBegin() {
		log.add("cloud");
	}

	@Override
	public void onCloudScanEnd(ScanMode mode, ScanResultStatus status, ArrayList results) {
		log.add("cloud end " + status);
	}

	@Override
	public void onScanEnd(ScanMode mode, long scanned, long threats, long start, ScanResultStatus status, ArrayList results) {
		this.scanned = scanned;
		this.results = results;
		// Status is written after scanned and results, so a test that sees it set also sees them.
		this.status = status;
		log.add("end");
	}
}
