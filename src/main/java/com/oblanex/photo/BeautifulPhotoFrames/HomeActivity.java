/*
 * Lets the user pick an image with the system content picker, decodes it into the static
 * pickedPhoto and then opens SelectedImageActivity, which reads that field rather than anything in
 * the Intent; the other button swaps MoreAppsActFragment into the home container instead.
 * pickedPhoto is therefore set before the next screen starts.
 */
package com.oblanex.photo.BeautifulPhotoFrames;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.FileNotFoundException;

/**
 * Home screen: picks a photo for SelectedImageActivity, or shows MoreAppsActFragment.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * onActivityResult matches this request code, so only this picker's answer is handled.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * The picked photo. Static, so that SelectedImageActivity can read it.
     */
    public static Bitmap pickedPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.button_choosephoto).setOnClickListener(this);
        findViewById(R.id.button_moreapps).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_choosephoto:
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
                break;
            case R.id.button_moreapps:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.home_container, new MoreAppsActFragment()).commit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick comes back with RESULT_CANCELED and may carry null data; both cases
        // skip the decode and start nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                // If openInputStream can't find the chosen content it throws
                // FileNotFoundException, which is logged, and the user stays on the home screen.
                pickedPhoto = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                startActivity(new Intent(this, SelectedImageActivity.class));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
