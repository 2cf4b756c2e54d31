package org.sylenex.com.library.core;

import org.sylenex.com.library.CommonFunctions;

public class DownloadPdf {
	public static CommonFunctions CommonFunct;
}
