/*
 * Reports block statistics for the internal data directory and, when present, for a separate
 * external storage volume, as an array of ActionScript StorageStat objects. Each entry is built
 * from six constructor arguments: a type id, the path, block size, block count, available blocks
 * and free blocks. External storage counts only when it is mounted and not emulated, and it is
 * dropped again when its block size and block count both match the internal volume. Any exception
 * leads to a null result.
 */
package com.cysario.player.functions.systeminfo;

import android.os.Environment;
import android.os.StatFs;

import com.cysario.player.functions.AbstractFREFunction;
import com.cysario.player.utils.ARLog;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

public class GetStorageStatFunction extends AbstractFREFunction {

	private static final String LOG_TAG = GetStorageStatFunction.class.getName();

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject freObject = null;

		FREObject internalStorageInfo = null;
		FREObject externalStorageInfo = null;

		try {
			boolean externalMemoryAvailable = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED) && !Environment.isExternalStorageEmulated();
			ARLog.d(LOG_TAG, "externalMemoryAvailable: " + externalMemoryAvailable + ", emulated: " + Environment.isExternalStorageEmulated());
			String path = Environment.getDataDirectory().getPath();			
			StatFs stat = new StatFs(path);
			// Per StatFs, available blocks are those usable by the app, while free blocks also
			// include reserved ones.
			long availableBlocks = stat.getAvailableBlocksLong();
			long blockSize = stat.getBlockSizeLong();
			long blockCount = stat.getBlockCountLong();
			long freeBlocks = stat.getFreeBlocksLong();
			internalStorageInfo = FREObject.newObject("com.cysario.player.storage.StorageStat",
					createStorageInfoFREObjects(0, path, blockSize, blockCount, availableBlocks, freeBlocks));

			if (externalMemoryAvailable) {
				String externalPath = Environment.getExternalStorageDirectory().getPath();
				StatFs externalStat = new StatFs(externalPath);
				long externalAvailableBlocks = externalStat.getAvailableBlocksLong();
				long externalBlockSize = externalStat.getBlockSizeLong();
				long externalBlockCount = externalStat.getBlockCountLong();
				long externalFreeBlocks = externalStat.getFreeBlocksLong();

				// skip external storage that looks like the same filesystem as the internal one
				if (externalBlockSize != blockSize || externalBlockCount != blockCount) {
					externalStorageInfo = FREObject.newObject("com.cysario.player.storage.StorageStat",
							createStorageInfoFREObjects(0, externalPath, externalBlockSize, externalBlockCount, externalAvailableBlocks, externalFreeBlocks));
				}
			}
			// The array has a fixed length: one slot when only internal storage is reported and
			// two otherwise, with internal storage always at index 0.
			FREArray storageStatArray = FREArray.newArray("com.cysario.player.storage.StorageStat", (externalStorageInfo == null) ? 1 : 2, true);
			storageStatArray.setObjectAt(0, internalStorageInfo);
			if (externalStorageInfo != null)
				storageStatArray.setObjectAt(1, externalStorageInfo);
			freObject = storageStatArray;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return freObject;
	}

	/**
	 * Builds the constructor argument list in this fixed order; both callers pass 0 as typeId.
	 */
	private static FREObject[] createStorageInfoFREObjects(int typeId, String path, long blockSize, long blockCount, long availableBlocks, long freeBlocks) throws Exception {
		return new FREObject[] { FREObject.newObject(typeId), FREObject.newObject(path), FREObject.newObject(blockSize),
				FREObject.newObject(blockCount), FREObject.newObject(availableBlocks), FREObject.newObject(freeBlocks) };
	}
}
