package com.ms.screencastfree;

import java.io.File;
import java.io.FilenameFilter;

// specific filter to get non-mp4 files
final class NonMp4FilenameFilter implements FilenameFilter{

	@Override
	public final boolean accept(File dir, String filename) {
		// Exact complement of Mp4FilenameFilter, so names ending in .MP4 land here.
		return !filename.endsWith(".mp4");
	}
}
