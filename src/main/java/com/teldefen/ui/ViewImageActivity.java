/*
 * Reads every picture row from the local database into a list and pages through them with one
 * ImageFragment per picture. A linked page indicator shows the position, and the pager starts on
 * the last picture. When the table is empty, the pager has no adapter.
 */
package com.teldefen.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.teldefen.R;
import com.teldefen.db.FiveDbHandler;
import com.teldefen.model.Pics;
import com.teldefen.ui.fragment.ImageFragment;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class ViewImageActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);
		
		ViewPager mPagerPics = (ViewPager) findViewById(R.id.activity_view_image_pager);
		
		FiveDbHandler mDbHandler = new FiveDbHandler(this);
		Cursor mCursor = mDbHandler.getAllPicsFromDb();
		// Reading happens only when rows exist and the cursor can move to the first one. The
		// do-while loop reads that row before advancing.
		if (mCursor.getCount() != 0 && mCursor.moveToFirst()) {
			ArrayList<Pics> mDataSet = new ArrayList<Pics>();
			do {
				String id = mCursor.getString(mCursor.getColumnIndex("row_id"));
				String name = mCursor.getString(mCursor.getColumnIndex("row_name"));
				String image = mCursor.getString(mCursor.getColumnIndex("row_image"));

				Pics pic = new Pics(id, name, image);
				mDataSet.add(pic);
			} while (mCursor.moveToNext());
			
			mPagerPics.setAdapter(new PicsPagerAdapter(getSupportFragmentManager(), mDataSet));
			PageIndicator mIndicator = (PageIndicator) findViewById(R.id.activity_view_image_indicator);
			mIndicator.setViewPager(mPagerPics);
			// The pager scrolls to the final index. For example, 3 pictures give page 2.
			mPagerPics.setCurrentItem(mDataSet.size() -1, true);
		}
		// The data now lives in Pics objects, so the cursor and database handler can be closed on
		// either path.
		mCursor.close();
		mDbHandler.close();
	}
	
	private class PicsPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Pics> _mPics;
		
		public PicsPagerAdapter(FragmentManager fm, ArrayList<Pics> mPics) {
			super(fm);
			
			this._mPics = mPics;
		}

		@Override
		public Fragment getItem(int position) {
			// The image path goes under "KEY_IMG", which is the key ImageFragment reads.
			Fragment f = new ImageFragment();
			
			Pics currentPic = this._mPics.get(position);
			Bundle mBundle = new Bundle();
			mBundle.putString("KEY_IMG", currentPic.getImage());
			f.setArguments(mBundle);
			
			return f;
		}

		@Override
		public int getCount() {
			return _mPics.size();
		}
		
	}
}
