/*
 * Extracts every entry of a zip archive into a target folder, rebuilding the subfolders named in
 * entries that use backslash separators. The constructor creates the target folder. unzip streams
 * each entry to its file after checking that the resolved path stays inside that folder. Any
 * failure stops extraction and sets the unzipErr flags on DownloadCoverPages and AppDownloader for
 * callers to check.
 */
package org.sylenex.com.library.core;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DecompressCovers {

	private String zipFile;
	private String location;

	public DecompressCovers(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
		checkDir("");
	}

	public void unzip() {
		try {
			Log.i("DecompressCovers", "Now Extracting");
			FileInputStream fin = new FileInputStream(zipFile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			Log.i("DecompressCovers", "Zip Length");

			while ((ze = zin.getNextEntry()) != null) {

				// entry names use backslash as the directory separator
				Pattern p = Pattern.compile("\\\\");
				// Example: "covers\2\a.jpg" splits into three parts, giving dirPath "/covers/2/"
				// and the file location/covers/2/a.jpg; a plain "a.jpg" gives an empty dirPath and
				// location/a.jpg.
				String[] dirArr = p.split(ze.getName());
				String dirPath = "";
				if (dirArr.length > 1) {
					dirPath = "/";
					for (int i = 0; i < dirArr.length - 1; i++) {
						dirPath += dirArr[i] + "/";
					}
				}
				File outFile;
				if (dirArr.length > 1) {
					outFile = new File(location + dirPath
							+ dirArr[dirArr.length - 1]);
				} else {
					outFile = new File(location + File.separator
							+ ze.getName());
				}
				// The check runs before any folder is created or byte is written, so an entry such
				// as "..\x" throws and ends extraction with the error flags set.
				ensureInsideLocation(outFile);

				File f = new File(location + dirPath);
				if (!f.isDirectory()) {
					checkDir(dirPath);
				}

				FileOutputStream fout = new FileOutputStream(outFile);
				final int BUFFER = 8192;
				byte[] buffer = new byte[BUFFER];

				int length = 0;
				while ((length = zin.read(buffer)) > 0) {
					fout.write(buffer, 0, length);
				}
				zin.closeEntry();
				fout.close();
			}
			zin.close();
			Log.i("DecompressCovers", "Complete");
		} catch (Exception e) {
			DownloadCoverPages.unzipErr = true;
			AppDownloader.unzipErr = true;
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve ".." and links; the prefix test includes the separator, so with base
	 * "covers" a sibling "covers2" is rejected.
	 */
	private void ensureInsideLocation(File target) throws IOException {
		String base = new File(location).getCanonicalPath();
		String path = target.getCanonicalPath();
		if (!path.equals(base) && !path.startsWith(base + File.separator)) {
			throw new IOException("Zip entry is outside the target folder: " + target);
		}
	}

	private void checkDir(String dir) {
		File f = new File(location + dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
}
