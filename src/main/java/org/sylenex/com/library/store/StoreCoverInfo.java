package org.sylenex.com.library.store;

/**
 * State of the store download, kept by SylenexApplication. firstInstallation is true while no
 * download runs.
 */
public class StoreCoverInfo {
	public boolean firstInstallation = true;
}
