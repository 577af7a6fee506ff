/*
 * Deletes the local file of a removed download in the background when it has one.
 */
package net.alnetro.linkus.helper.download;

import java.io.File;

final class FileCleanupThread extends Thread {
	
	final DownloadController manager;
	final DownloadInfo info;

	FileCleanupThread(DownloadController manager,DownloadInfo info) {
		this.manager = manager;
		this.info = info;
	}
	
	@Override
	public final void run() {
		if (info._data == null) {
			return;
		}
		File file = new File(info._data);
		if (file.exists()){
			file.delete();
		}
	}
}
