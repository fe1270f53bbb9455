/*
 * Accepts only names ending in lowercase ".mp4"; the match is case-sensitive.
 */
package com.ms.screencastfree;

import java.io.File;
import java.io.FilenameFilter;

final class Mp4FilenameFilter implements FilenameFilter{

	public final boolean accept(File dir, String filename){
		return filename.endsWith(".mp4");
	}
}
