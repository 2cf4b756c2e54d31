/*
 * Shows book issues from the Book content provider as a grid of cover cells, newest IssueDate
 * first, and acts as its own filter query provider. The constructor runs the first managed query
 * and prepares a default cover and a two-placeholder LIKE selection. newView builds each cell and
 * its BookViewHolder, then bindView fills the holder from the cursor row. bindView either loads
 * the cover now through getCovers or sets queryCover so the activity can load it later. runQuery
 * supplies the cursors for filtering, and changeCursor releases the old cursor from activity
 * management before the swap.
 */
package org.sylenex.com.library.activity;

import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.melrodex.ui.viewer.views.SearchControls;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.provider.BooksStore.Book;

public class BooksAdapter extends CursorAdapter implements FilterQueryProvider {
	private SylenexGridActivity mActivity;
	private LayoutInflater mInflater;

	private Bitmap mDefaultCoverBitmap;
	private FastBitmapDrawable mDefaultCover;

	private int mTitleIndex;

	private String mSelection;
	/**
	 * Shared by every filtered query; runQuery overwrites both slots each time, so it only holds
	 * the latest search term.
	 */
	private String[] mSelectionArgs = new String[2];
	public int totalCovers;
	SylenexGridActivity act;

	public static final String[] PROJECTION_IDS_AND_TITLE = new String[] { "_id", "IssueTitle", "CoverImagePath", "IssueFolderPath", "Isdownloaded", "NumberOfPages" };
	public static String localBookId;
	private Bitmap tempBitmap;

	int maxLines;
	int width, height;
	int count = 0;
	String coverSize = "";
	
	public BooksAdapter(SylenexGridActivity context) {

		// The first cursor comes from the activity's managedQuery, so the activity owns its
		// lifecycle until changeCursor releases it.
		super(context, context.managedQuery(Book.CONTENT_URI, PROJECTION_IDS_AND_TITLE, null, null, "IssueDate desc"),true);
		
			
			// Any failure here is only logged, so later fields such as mInflater or mDefaultCover
			// can stay null and make newView or bindView fail into their own catch blocks.
			try {
				act = context;
				main.CommonFunctions.CatchLog("Step 31 - BooksAdapter -  Getting Books data",null);
				Cursor c = getCursor();
				// Parity of the row count, for example 7 rows gives 1 and 8 rows gives 0.
				extraCover=c.getCount()%2;
				totalCovers=c.getCount();
				main.CommonFunctions.CatchLog("Step 32 - BooksAdapter - Total Covers ="+totalCovers,null);
				mActivity = context;
				mInflater = LayoutInflater.from(context);
				mTitleIndex = c.getColumnIndexOrThrow("IssueTitle");
				mDefaultCoverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumb_blank);
				tempBitmap = ImageUtilities.createBookCover(mDefaultCoverBitmap,main.coverWidth, main.coverHeight);
				mDefaultCover = new FastBitmapDrawable(tempBitmap);
	
				final StringBuilder where = new StringBuilder();
				where.append("IssueTitle").append(" LIKE ? OR ").append("IssueDate").append(" LIKE ?");
				mSelection = where.toString();
				setFilterQueryProvider(this);
				// The label line count comes from a string resource, so a non-numeric value throws
				// and is caught below.
				maxLines = Integer.parseInt(mActivity.getResources().getString(R.string.coverLabelmaxLines));
			} catch (Exception e) {
				main.CommonFunctions.CatchLog("BooksAdapter - error in books Adpter==", e);
			}

		
	}

	FastBitmapDrawable getDefaultCover() {
		return mDefaultCover;
	}
	int extraCover;
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View gridView=null;
		try {

			// Inflated without a parent, so the layout's root layout parameters are not applied.
			gridView = mInflater.inflate(R.layout.grid_layout, null);
			BookViewHolder holder = new BookViewHolder();
			holder.title = (TextView) gridView.findViewById(R.id.Coverlabel);

			holder.coverImage = (ImageView) gridView.findViewById(R.id.coverIcon);			
			holder.coverImage.getLayoutParams().width = main.coverWidth;
			// The image height is shortened by main.heightDiff, while bitmaps are still built at
			// the full coverWidth by coverHeight.
			holder.coverImage.getLayoutParams().height = main.coverHeight-main.heightDiff;
			holder.noOfPages = (TextView) gridView.findViewById(R.id.pages);
			holder.downloadIcon = (ImageView) gridView.findViewById(R.id.download_icon);
			gridView.setBackgroundResource(R.drawable.shelf_panel);
			
			gridView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("grid", "clicked");
					try{
						if (null!=SearchControls.m_edit){
							CommonFunctions.hideSearchKeyboard(SearchControls.m_edit);
						}
						SylenexGridActivity.hideAllLists();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			 

			gridView.setTag(holder);
		} catch (Exception e) {
			main.CommonFunctions.CatchLog("BooksAdapter - error in newView==", e);
			gridView = null;
		}
		return gridView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		try {
			
			// Relies on the holder attached in newView; if newView returned null after an error,
			// this throws and only the log records it.
			BookViewHolder holder = (BookViewHolder) view.getTag();

			// Columns are read by position in PROJECTION_IDS_AND_TITLE (1 title, 2 cover, 3
			// folder, 4 download flag, 5 pages), so reordering that array breaks these reads.
			final String title = cursor.getString(1);
			String c_img = cursor.getString(2);
			String IssueFolderPath = cursor.getString(3);
			// A row titled "Empty" is a placeholder: it gets the blank thumbnail and a fixed
			// folder path, and further down it loses its label text, page count, download icon and
			// open action.
			if (title.equals("Empty")) {
			
				c_img= "thumb_blank";
				IssueFolderPath="IEEESM0109";
			}
			// The download flag is stored as text, so a null or non-numeric value throws here and
			// the rest of the binding is skipped.
			int isDownloaded = Integer.parseInt(cursor.getString(4));
			
			holder.bookId = title;
			localBookId= title;
			holder.coverId = c_img;
			holder.folderPath = IssueFolderPath;
			holder.isDownloaded = isDownloaded;
			String pg = cursor.getString(5);
			holder.pages = pg;
			// Covers are loaded later while the grid is flinging or an update is pending
			if (mActivity.getScrollState()==AbsListView.OnScrollListener.SCROLL_STATE_FLING|| mActivity.isPendingCoversUpdate()){
				holder.queryCover = true;
				
			}else{
				holder.coverImage.setImageBitmap(getCovers(c_img,holder.coverImage));
				holder.title.setBackgroundResource(R.drawable.labelbgwood);
				if (maxLines==2){
					holder.title.setBackgroundResource(R.drawable.labelbgwood_big);
				}
				holder.noOfPages.setText("Pages " + cursor.getString(5));
				holder.queryCover = false;
				
			}

			final String b_id = title;
			final String mIssueFolderPath = IssueFolderPath;
			final String mCoverImage = c_img;
			// Captured copies of this row's values, so a click opens the issue that was bound even
			// after the cursor moves on.
			holder.coverImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					mActivity.onView(mIssueFolderPath,mCoverImage,b_id);
				}
			});

			// Visibility is reset on every bind because recycled views may still have these hidden
			// from an "Empty" row or a downloaded issue.
			holder.noOfPages.setVisibility(View.VISIBLE);
			holder.downloadIcon.setVisibility(View.VISIBLE);
			
			if (title.equals("Empty")) {
				holder.title.setBackgroundResource(R.drawable.labelbgwood_blank);
				holder.noOfPages.setVisibility(View.GONE);	
				holder.downloadIcon.setVisibility(View.GONE);
				holder.coverImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonFunctions.hideSoftKeyboard(mActivity);
						SylenexGridActivity.hideAllLists();
					}
				});

			}
			CharArrayBuffer buffer = holder.buffer;
			cursor.copyStringToBuffer(mTitleIndex, buffer);
			final int size = buffer.sizeCopied;
			holder.title.setTypeface(null, Typeface.BOLD);

			// If the title copied is empty, the label keeps its previous text, colour and line
			// count from the recycled view.
			if (size != 0) {
				holder.title.setLines(maxLines);
				holder.title.setPadding(6, 5, 6, 5);
				
				// Downloaded issues get the resource label colour and no download icon; any other
				// flag value keeps the icon shown and uses black text.
				if (holder.isDownloaded == 1) {
					holder.title.setTextColor(Color.parseColor(mActivity.getResources().getString(R.string.coverLabelColor)));
					holder.downloadIcon.setVisibility(View.GONE);
				} else {
					holder.title.setTextColor(Color.BLACK);
				}

				if (title.equals("Empty")) {
					holder.title.setText("");
				} else {
					holder.title.setText(title);
				}
			}
		} catch (Exception e) {
			main.CommonFunctions.CatchLog("BooksAdapter - error in bindView==", e);
		}
	}
	

	
	/**
	 * Returns null when the cover file is missing or the blank cover is asked for under the
	 * testing framework; otherwise the decoded image is passed through createBookCover at the full
	 * cover size.
	 */
	public Bitmap getCovers(String c_img,ImageView img) {
		Bitmap bm=null;
		InputStream inputStream = null;
		
		Bitmap tempBitmap=null;
		if (SylenexApplication.isTestingFramework.equals("no")){
			
			String simm_name = "";
			
			// File names follow two forms: the blank cover is "thumb_blank.png", and an id such as
			// "X1" becomes "Thumb_X1.jpg".
			if (c_img.equals("thumb_blank")) {
				simm_name =  c_img+".png";
			} else {
				simm_name = "Thumb_" +c_img+".jpg";
			}
			
			String oldImgPath= CommonFunctions.getCorrectPath(SylenexApplication.old_installationPath + "/"+ SylenexApplication.pub_id + "/covers/" + simm_name, SylenexApplication.installationPath + "/"+ SylenexApplication.pub_id + "/covers/" + simm_name,"test");
			File f = new File(oldImgPath);
			if(f.exists()){
			FileInputStream is = null;
			try {
				is = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// If the stream could not be opened, is stays null and the decode yields no bitmap.
			bm = BitmapFactory.decodeStream(is, null, null);
			IOUtilities.closeStream(is);
			}
			
		}else{
			if (c_img.equals("thumb_blank")) {
		 bm=null;
				
			} else {
				bm=BitmapFactory.decodeResource(act.getResources(),R.drawable.unknown_cover);
			}
			
		}
		
		if (bm!=null){
		try {
						int bitmapWidth,bitmapHeight;
						Log.i("Before bitmapWidth="+bm.getWidth() + " bitmapHeight=" + bm.getHeight(), "bitmapHeight");
						// Each size is clamped to the cover size only for the log below, for
						// example a 500 pixel wide source with coverWidth 200 is logged as 200.
						if (bm.getWidth()>= main.coverWidth){
							bitmapWidth= main.coverWidth;
						}else{
							bitmapWidth=bm.getWidth();
						}
						if (bm.getHeight()>= main.coverHeight){
							bitmapHeight= main.coverHeight;
						}else{
							bitmapHeight=bm.getHeight();
						}
						Log.i("After bitmapWidth="+bitmapWidth + " bitmapHeight=" + bitmapHeight, "bitmapHeight");
						tempBitmap = ImageUtilities.createBookCover(bm,main.coverWidth,main.coverHeight);
						
						// The decoded source is recycled once createBookCover has returned.
						bm.recycle();
			
			} catch (Exception e) {
				// An error while building the cover returns whatever tempBitmap holds at that
				// point, which can be null.
				return tempBitmap;
		} finally {
			IOUtilities.closeStream(inputStream);
		}
	}
	return tempBitmap;
		
	}
	@Override
	public void changeCursor(Cursor cursor) {
		Cursor oldCursor = getCursor();
		if (oldCursor != null) {
			// The activity stops managing the outgoing cursor before the superclass swaps in the
			// new one.
			mActivity.stopManagingCursor(oldCursor);
		}
		super.changeCursor(cursor);
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		Cursor cursor=null;
		// A null or empty constraint restores the unfiltered list.
		if (constraint == null || constraint.length() == 0) {
			cursor = mActivity.managedQuery(Book.CONTENT_URI, PROJECTION_IDS_AND_TITLE, null,null, "IssueDate desc");
		} else {
			final StringBuilder buffer = new StringBuilder();
			// The term is wrapped for a substring match, so "net" becomes "%net%" and is tested
			// against both IssueTitle and IssueDate.
			buffer.append('%').append(constraint).append('%');
			final String search = buffer.toString();
			mSelectionArgs[1] = search;
			mSelectionArgs[0] = search;
			cursor = mActivity.managedQuery(Book.CONTENT_URI, PROJECTION_IDS_AND_TITLE, mSelection,mSelectionArgs,"IssueDate desc");
	
		}
		return cursor;
	}
	/**
	 * Stores a cell size scaled by screen density: extra-high and extra-extra-high densities add
	 * 100 to each side, for example 200 by 300 becomes 300 by 400, and all other densities keep
	 * the values unchanged.
	 */
	public void setLayoutValues(int w, int h){
		
		int density=act.getResources().getDisplayMetrics().densityDpi;
		switch (density) {
		case DisplayMetrics.DENSITY_HIGH:
			width=w;
			height=h;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			width=w;
			height=h;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			width=w+100;
			height=h+100;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			width=w+100;
			height=h+100;
			break;
		case DisplayMetrics.DENSITY_LOW:
			width=w;
			height=h;
			break;

		default:
			width=w;
			height=h;
			break;
			}
		
	}
	
}
