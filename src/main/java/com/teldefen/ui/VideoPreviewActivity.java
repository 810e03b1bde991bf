/*
 * Reads every clip row from the local database into a list and pages through them with one
 * VideoFragment per clip. A page indicator is linked to the pager, and the pager opens on the last
 * clip. When the table is empty, no adapter is set and the indicator stays unbound.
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
import com.teldefen.model.Clips;
import com.teldefen.ui.fragment.VideoFragment;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class VideoPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        ViewPager mPagerClips = (ViewPager) findViewById(R.id.activity_view_image_pager);

        FiveDbHandler mDbHandler = new FiveDbHandler(this);
        Cursor mCursor = mDbHandler.getAllClipsFromDb();
        // moveToFirst is needed before the do-while loop, because that loop reads the current row
        // before advancing.
        if (mCursor.getCount() != 0 && mCursor.moveToFirst()) {
            ArrayList<Clips> mDataSetClips = new ArrayList<>();
            do {
                String id = mCursor.getString(mCursor.getColumnIndex("row_id_clip"));
                String name = mCursor.getString(mCursor.getColumnIndex("row_name_clip"));
                String clip = mCursor.getString(mCursor.getColumnIndex("row_clip"));

                Clips clips = new Clips(id, name, clip);
                mDataSetClips.add(clips);
            } while (mCursor.moveToNext());

            mPagerClips.setAdapter(new ClipsPagerAdapter(getSupportFragmentManager(), mDataSetClips));
            PageIndicator mIndicator = (PageIndicator) findViewById(R.id.activity_view_image_indicator);
            mIndicator.setViewPager(mPagerClips);
            // The last index is size minus one. For example, with 5 clips the pager scrolls to
            // page 4.
            mPagerClips.setCurrentItem(mDataSetClips.size() - 1, true);
        }
        // The rows have already been copied into Clips objects, so closing the cursor and the
        // handler here does not affect the pager. Both paths reach this point.
        mCursor.close();
        mDbHandler.close();
    }
    private class ClipsPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Clips> _mClips;

        public ClipsPagerAdapter(FragmentManager fm, ArrayList<Clips> mClips) {
            super(fm);

            this._mClips = mClips;
        }

        @Override
        public Fragment getItem(int position) {
            // Only the clip path is passed on, under "KEY_CLIP", which is the key VideoFragment
            // reads. The clip id and name stay unused.
            Fragment f = new VideoFragment();

            Clips currentClip = this._mClips.get(position);
            Bundle mBundle = new Bundle();
            mBundle.putString("KEY_CLIP", currentClip.getClipPath());
            f.setArguments(mBundle);

            return f;
        }

        @Override
        public int getCount() {
            return _mClips.size();
        }
    }
}
