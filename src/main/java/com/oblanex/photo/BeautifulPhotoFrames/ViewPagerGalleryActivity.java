/*
 * Shows each path returned by SelectedImageActivity.filestorage() as one page of a ViewPager. The
 * adapter builds a fresh ImageView for a page only when the pager asks for it and fills it with
 * Picasso. The list is read once in onCreate, so files written later appear only when the screen
 * is opened again.
 */
package com.oblanex.photo.BeautifulPhotoFrames;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the files in the GIFFrames folder, one image a page.
 */
public class ViewPagerGalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_gallery);
        final ArrayList<String> imagesFilePathsAL = SelectedImageActivity.filestorage();
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imagesFilePathsAL.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page object, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ViewPagerGalleryActivity.this);
                // Picasso loads the file off the main thread and sets the image when it is ready.
                Picasso.with(ViewPagerGalleryActivity.this).load(new File(imagesFilePathsAL.get(position))).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager lets go of are detached from the container, so only the pages it
                // keeps stay attached.
                container.removeView((View) object);
            }
        });
    }
}
