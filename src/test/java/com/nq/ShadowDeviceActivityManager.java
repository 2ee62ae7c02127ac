package com.nq;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's processes beyond Robolectric's list: the memory each one uses, and killing a
 * background app ends its processes and frees their memory.
 */
@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {
	/** Memory in use per process id, in kilobytes. */
	public static final Map<Integer, Integer> memoryKb = new HashMap<Integer, Integer>();
	/** The packages killed, in order. */
	public static final List<String> killed = new ArrayList<String>();

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			// The kilobytes go into otherPss. Unknown pids read 0, and every other field stays
			// zero.
			infos[i].otherPss = memoryKb.containsKey(pids[i]) ? memoryKb.get(pids[i]) : 0;
		}
		return infos;
	}

	@Implementation
	@Override
	protected void killBackgroundProcesses(String packageName) {
		// Robolectric's own handling runs first, and then this adds the process and memory
		// effects.
		super.killBackgroundProcesses(packageName);
		killed.add(packageName);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		getMemoryInfo(memory);
		List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (ActivityManager.RunningAppProcessInfo process : getRunningAppProcesses()) {
			// Every process whose pkgList holds the package ends, not only the one named after it.
			if (Arrays.asList(process.pkgList).contains(packageName)) {
				Integer kb = memoryKb.remove(process.pid);
				// Kilobytes to bytes: 20000 KB frees 20,480,000 bytes.
				memory.availMem += kb == null ? 0 : kb * 1024L;
			} else {
				left.add(process);
			}
		}
		// The process list and memory are replaced only after the loop, never while it walks
		// getRunningAppProcesses().
		setProcesses(left);
		setMemoryInfo(memory);
	}
}
