package org.sylenex.com.library.core;

/**
 * State of the covers download, kept by SylenexApplication. firstInstallation is true while no
 * download runs; addEmpty asks for the placeholder rows of the shelf once.
 */
public class DownloadCoverInfo {
	public boolean firstInstallation = true;
	public boolean addEmpty = false;
}
