package org.melrodex.core.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.melrodex.droids.mupdf.codec.MuPdfPage;
import org.sylenex.com.library.SylenexApplication;

/**
 * An issue opened in the reader: its PDF and the pages its zip carries, named
 * <FileNameStr><page number in four digits>.jpg in the pages folder beside the PDF.
 */
public class DocumentModel {
	final String pagesPath;
	String fileNameStr = "";
	public int pageCount;

	public DocumentModel(String pdfPath, String folder) {
		pagesPath = new File(pdfPath).getParent() + "/pages/";
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor c = db.rawQuery("select FileNameStr, NumberOfPages from IssueInfo where IssueFolderPath=?", new String[] { folder });
		if (c.moveToFirst()) {
			fileNameStr = c.getString(0);
			pageCount = c.getInt(1);
		}
		c.close();
		SylenexApplication.closeDatabase(db);
	}

	// the page at index, counted from 0
	public MuPdfPage getPage(int index) {
		return new MuPdfPage(pagesPath + fileNameStr + String.format("%04d", index + 1) + ".jpg");
	}
}
