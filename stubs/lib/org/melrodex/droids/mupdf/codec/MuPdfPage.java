/*
 * Stand-in for the MuPDF page renderer.
 */
package org.melrodex.droids.mupdf.codec;

public class MuPdfPage {
	public static int viewWidth, viewHeight;
}
