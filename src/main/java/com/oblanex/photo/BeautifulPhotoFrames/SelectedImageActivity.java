/*
 * Lets the user lay one of fifteen frames over the picked photo and export the framed view as a
 * two-frame animated GIF. While the screen is open, a background task flips the frame view between
 * the chosen frame and its paired variant every 300 ms. The GIF menu item stops that loop and
 * snapshots the frame layout once per variant on the UI thread. It then encodes and saves the pair
 * under the GIFFrames folder on a worker thread and opens ViewPagerGalleryActivity. onCreate also
 * shows a progress dialog, which network checks or ad callbacks dismiss.
 */
package com.oblanex.photo.BeautifulPhotoFrames;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.oblanex.photo.BeautifulPhotoFrames.mutitouchtut.MultiTouchView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SelectedImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shows the current frame as its background; onClick, the blink task and onPreExecute all
     * change that background.
     */
    ImageView imageView_selectedframe;
    HorizontalScrollView scrollView;
    Animation zoomins, zoomouts;
    MultiTouchView multiTouchView_selectedImage;
    /**
     * Path of the GIF last written by MyAsyncTask; set in doInBackground and then passed to the
     * media scanner.
     */
    File gifimage;
    FrameLayout frameLayout;
    MyAsyncTask myAsyncTask;
    ProgressDialog progressDialog;

    /**
     * Index 0..14 into both FRAMES and FRAMES_GIF. onClick writes it on the UI thread; the blink
     * task's updates and onPreExecute read it. It starts at 0 to match the imagemarco1 background
     * set in onCreate.
     */
    int selectedPosition = 0;

    private static final String TAG = "selectedImageAct";

    /**
     * Static, so it outlives the activity; each GIF export appends the folder's current listing,
     * and nothing in this class clears it.
     */
    public static ArrayList<String> imagesFilePathsAL = new ArrayList<>();
    /**
     * Snapshot of the frame layout with the plain frame. onPreExecute sets it on the UI thread,
     * and generateGIF reads it afterwards on the worker thread.
     */
    public static Bitmap bitmap_framelayout1;


    /**
     * The same snapshot taken with the paired variant frame; it becomes the second GIF frame.
     */
    public static Bitmap bitmap_framelayout11;
    /**
     * Folder path, reassigned by doInBackground on each export.
     */
    public static String imageFolder;
    public static  Bitmap bitmap_f1;
    public static  Bitmap bitmap_f11;

    /**
     * Plain frames, indexed by selectedPosition. Each entry must line up with the variant at the
     * same index in FRAMES_GIF, because both the blink and the GIF pair entries by index. Example:
     * position 4 pairs imagemarco5 with imagemarco5_5.
     */
    int FRAMES[] = {R.drawable.imagemarco1, R.drawable.imagemarco2, R.drawable.imagemarco3, R.drawable.imagemarco4
            , R.drawable.imagemarco5, R.drawable.imagemarco6, R.drawable.imagemarco7, R.drawable.imagemarco8
            , R.drawable.imagemarco9, R.drawable.imagemarco10, R.drawable.imagemarco11, R.drawable.imagemarco12
            , R.drawable.imagemarco13, R.drawable.imagemarco14, R.drawable.imagemarco15};

    /**
     * Variants shown on alternate blink steps and used for the second GIF frame. The array must
     * keep the same length as FRAMES, or a high selectedPosition would index past its end.
     */
    int FRAMES_GIF[] = {R.drawable.imagemarco1_1,R.drawable.imagemarco2_2,R.drawable.imagemarco3_3,R.drawable.imagemarco4_4
            ,R.drawable.imagemarco5_5,R.drawable.imagemarco6_6,R.drawable.imagemarco7_7,R.drawable.imagemarco8_8
            ,R.drawable.imagemarco9_9,R.drawable.imagemarco10_10,R.drawable.imagemarco11_11,R.drawable.imagemarco12_12
            ,R.drawable.imagemarco13_13,R.drawable.imagemarco14_14,R.drawable.imagemarco15_15};

    /**
     * mInterstitialAd2 is always replaced in onCreate. mInterstitialAd1 is used as created on EDGE
     * networks and replaced when the Facebook ad fails.
     */
    InterstitialAd mInterstitialAd1 = new InterstitialAd(this);
    InterstitialAd mInterstitialAd2 = new InterstitialAd(this);

    /**
     * Facebook interstitial loaded in onCreate and released in onDestroy.
     */
    private com.facebook.ads.InterstitialAd interstitialAd_fb;

    @Override
    public void onDestroy() {
        if(interstitialAd_fb!=null)
            interstitialAd_fb.destroy();
        // Ends the blinking loop, which would otherwise run on after the activity is gone.
        runGifImagesAsync = false;
        super.onDestroy();
    }

    /**
     * Loop flag for RunGifImagesAsync, set before the task starts and cleared by the GIF menu item
     * and by onDestroy. The task checks it once per 300 ms step, so one more update may follow
     * after it is cleared.
     */
    boolean runGifImagesAsync = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_image);


        frameLayout = findViewById(R.id.framelayout);
        multiTouchView_selectedImage = findViewById(R.id.multitouchview_selectedImage);
        zoomins = AnimationUtils.loadAnimation(this, R.anim.zoomin1);
        zoomouts = AnimationUtils.loadAnimation(this, R.anim.zoomout1);
        multiTouchView_selectedImage.setAnimation(zoomins);
        multiTouchView_selectedImage.setAnimation(zoomouts);
        // The bitmap comes from HomeActivity.pickedPhoto. This activity does not load the photo
        // itself.
        multiTouchView_selectedImage.setPinchWidget(HomeActivity.pickedPhoto);

        Log.d("image", "onCreate: " + HomeActivity.pickedPhoto);


        imageView_selectedframe = findViewById(R.id.image_selectedframe);
        // Matches selectedPosition 0, so the first blink step has a plain frame to alternate from.
        imageView_selectedframe.setBackgroundResource(R.drawable.imagemarco1);

        runGifImagesAsync = true;
        // Runs on the thread pool rather than the default serial executor, since its loop lasts
        // until the flag is cleared. On the serial executor, MyAsyncTask.execute() would queue
        // behind it.
        new RunGifImagesAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        scrollView = findViewById(R.id.scrollView);
        ImageView imageView1 = findViewById(R.id.imagemarco1);
        ImageView imageView2 = findViewById(R.id.imagemarco2);
        ImageView imageView3 = findViewById(R.id.imagemarco3);
        ImageView imageView4 = findViewById(R.id.imagemarco4);
        ImageView imageView5 = findViewById(R.id.imagemarco5);
        ImageView imageView6 = findViewById(R.id.imagemarco6);
        ImageView imageView7 = findViewById(R.id.imagemarco7);
        ImageView imageView8 = findViewById(R.id.imagemarco8);
        ImageView imageView9 = findViewById(R.id.imagemarco9);
        ImageView imageView10 = findViewById(R.id.imagemarco10);
        // This thumbnail's id is imagemarco1_1, not imagemarco11; onClick maps that id to position
        // 10, which shows FRAMES[10], imagemarco11.
        ImageView imageView11 = findViewById(R.id.imagemarco1_1);
        ImageView imageView12 = findViewById(R.id.imagemarco12);
        ImageView imageView13 = findViewById(R.id.imagemarco13);
        ImageView imageView14 = findViewById(R.id.imagemarco14);
        ImageView imageView15 = findViewById(R.id.imagemarco15);


        // Picasso decodes the thumbnails at 200x200 px, so the strip does not hold fifteen
        // full-size frame bitmaps. Thumbnail n shows FRAMES[n-1], the same index onClick selects.
        Picasso.with(this).load(FRAMES[0]).resize(200, 200).into(imageView1);
        Picasso.with(this).load(FRAMES[1]).resize(200, 200).into(imageView2);
        Picasso.with(this).load(FRAMES[2]).resize(200, 200).into(imageView3);
        Picasso.with(this).load(FRAMES[3]).resize(200, 200).into(imageView4);
        Picasso.with(this).load(FRAMES[4]).resize(200, 200).into(imageView5);
        Picasso.with(this).load(FRAMES[5]).resize(200, 200).into(imageView6);
        Picasso.with(this).load(FRAMES[6]).resize(200, 200).into(imageView7);
        Picasso.with(this).load(FRAMES[7]).resize(200, 200).into(imageView8);
        Picasso.with(this).load(FRAMES[8]).resize(200, 200).into(imageView9);
        Picasso.with(this).load(FRAMES[9]).resize(200, 200).into(imageView10);
        Picasso.with(this).load(FRAMES[10]).resize(200, 200).into(imageView11);
        Picasso.with(this).load(FRAMES[11]).resize(200, 200).into(imageView12);
        Picasso.with(this).load(FRAMES[12]).resize(200, 200).into(imageView13);
        Picasso.with(this).load(FRAMES[13]).resize(200, 200).into(imageView14);
        Picasso.with(this).load(FRAMES[14]).resize(200, 200).into(imageView15);

        // Stays open until a network branch below or a Facebook ad callback dismisses it.
        progressDialog = ProgressDialog.show(SelectedImageActivity.this, "Loading", "Please Wait...");

        ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        // With no active network, the dialog closes at once. The call on activeNetwork below then
        // throws and the empty catch absorbs it, so the ad setup still follows.
        if (activeNetwork == null) {
            progressDialog.dismiss();
        }

        try {
            // Only mobile connections of the listed subtypes dismiss the dialog here; Wi-Fi and
            // other mobile subtypes leave it to the Facebook ad callbacks. Only the EDGE branch
            // also loads an AdMob interstitial.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

                if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) {
                    progressDialog.dismiss();
                }
                else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
                    progressDialog.dismiss();
                    AdRequest adRequest1 = new AdRequest.Builder().build();
                    mInterstitialAd1.setAdUnitId("");
                    mInterstitialAd1.loadAd(adRequest1);

                    // Shows the ad the moment it finishes loading rather than at a later step.
                    mInterstitialAd1.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            mInterstitialAd1.show();
                        }
                    });
                }

                else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
                    progressDialog.dismiss();
                }

                else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A) {
                    progressDialog.dismiss();
                }

                else if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                    progressDialog.dismiss();
                }
            }
        }
        catch (Exception e){}


            // Loaded for every connection type; its callbacks are the other path that closes the
            // progress dialog.
            interstitialAd_fb = new com.facebook.ads.InterstitialAd(this,"YOUR_FACEBOOK_PLACEMENT_ID");

            interstitialAd_fb.loadAd();

            interstitialAd_fb.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // On failure the dialog closes and an AdMob interstitial is tried instead,
                    // shown as soon as it loads.
                    progressDialog.dismiss();
                    AdRequest adRequest1 = new AdRequest.Builder().build();
                    // A fresh ad, as on EDGE onCreate has already set the unit id, which may be set
                    // only once.
                    mInterstitialAd1 = new InterstitialAd(SelectedImageActivity.this);
                    mInterstitialAd1.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    mInterstitialAd1.loadAd(adRequest1);

                    mInterstitialAd1.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            mInterstitialAd1.show();
                        }
                    });
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    progressDialog.dismiss();
                    // The dialog is closed first so it does not sit over the ad that is shown
                    // right away.
                    interstitialAd_fb.show();

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }
            });


        mInterstitialAd2 = new InterstitialAd(this);
        mInterstitialAd2.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd2.loadAd(new AdRequest.Builder().build());

        mInterstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd2.loadAd(new AdRequest.Builder().build());
            }
        });

        // setAdListener keeps a single listener, so this one replaces the listener set just above,
        // and its onAdClosed is the one that runs.
        mInterstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad leads to the gallery, and a new ad is then loaded for the next
                // time.
                Intent intent = new Intent(getApplicationContext(), ViewPagerGalleryActivity.class);
                startActivity(intent);
                mInterstitialAd2.loadAd(new AdRequest.Builder().build());
            }
        });

        // All fifteen thumbnails share onClick, which tells them apart by view id.
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);
        imageView5.setOnClickListener(this);
        imageView6.setOnClickListener(this);
        imageView7.setOnClickListener(this);
        imageView8.setOnClickListener(this);
        imageView9.setOnClickListener(this);
        imageView10.setOnClickListener(this);
        imageView11.setOnClickListener(this);
        imageView12.setOnClickListener(this);
        imageView13.setOnClickListener(this);
        imageView14.setOnClickListener(this);
        imageView15.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case stores the thumbnail's index and shows the plain frame at once; within 300 ms
        // the blink task starts alternating it with FRAMES_GIF at that index. Example: imagemarco9
        // sets position 8, so the view shows imagemarco9 and imagemarco9_9 in turn. Any other id
        // leaves everything unchanged.
        switch (v.getId()) {
            case R.id.imagemarco1:
                Log.d("frame", "onClick:1 ");
                selectedPosition = 0;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;

            case R.id.imagemarco2:
                selectedPosition = 1;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;
            case R.id.imagemarco3:
                selectedPosition = 2;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;

            case R.id.imagemarco4:
                selectedPosition = 3;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;
            case R.id.imagemarco5:
                Log.d("frame", "onClick:5 ");
                selectedPosition = 4;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;
            case R.id.imagemarco6:
                selectedPosition = 5;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;
            case R.id.imagemarco7:
                selectedPosition = 6;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;
            case R.id.imagemarco8:
                selectedPosition = 7;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;
            case R.id.imagemarco9:
                Log.d("frame", "onClick:9 ");
                selectedPosition = 8;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;
            case R.id.imagemarco10:
                selectedPosition = 9;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;
            // The eleventh thumbnail's id, as looked up in onCreate.
            case R.id.imagemarco1_1:
                selectedPosition = 10;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;
            case R.id.imagemarco12:
                selectedPosition = 11;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;
            case R.id.imagemarco13:
                Log.d("frame", "onClick:13 ");
                selectedPosition = 12;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;
            case R.id.imagemarco14:
                selectedPosition = 13;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;
            case R.id.imagemarco15:
                selectedPosition = 14;
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                break;
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the GIF item.
        getMenuInflater().inflate(R.menu.gif, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        switch (item.getItemId()){
            case R.id.gif:
                // Ends the blink loop for the rest of this activity's life; nothing here restarts
                // it after the export.
                runGifImagesAsync = false;
                myAsyncTask =  new MyAsyncTask();
                myAsyncTask.execute();
                break;
        }



        return  super.onOptionsItemSelected(item);
    }

    /**
     * Exports the GIF in three steps: onPreExecute captures both snapshots on the UI thread,
     * doInBackground encodes and writes them, and onPostExecute opens the gallery. Each run writes
     * a new file.
     */
    class MyAsyncTask extends AsyncTask<Void, Integer, Void>{
        boolean running;

        /**
         * Separate from the activity's dialog of the same name; shown in onPreExecute and
         * dismissed in onPostExecute.
         */
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            // The same folder that filestorage lists.
            imageFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GIFFrames";
            final File myDir = new File(imageFolder);

            if (!myDir.exists())
            {
                Log.e("dir", "onClick: mkdir" );
                // mkdirs also creates missing parent folders; its result is not checked, so a
                // failure surfaces only as exceptions in the steps below.
                myDir.mkdirs();
            }
            try {
                // list() returns null when the folder cannot be read. The loop then throws, the
                // catch logs it, and the export still goes on.
                for (String nameFile : myDir.list()) {
                    SelectedImageActivity.imagesFilePathsAL.add(myDir.getAbsolutePath() + File.separator + nameFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Calendar cal = Calendar.getInstance();
            // The pattern gives day, full month name, four-digit year, then 24-hour time to the
            // second. Two exports within the same second therefore get the same name, and the
            // later one overwrites the earlier.
            SimpleDateFormat sdf = new SimpleDateFormat("_ddMMMMyyyy_HHmmss");
            String  strDate = sdf.format(cal.getTime());
            gifimage = new File(myDir, "GIFFrames" + strDate + ".gif");
            Log.d(TAG, "doInBackground: "+ gifimage);
            // try-with-resources closes the stream even when generateGIF or write throws; such
            // errors are only logged, and the scan below still runs.
            try (FileOutputStream fos = new FileOutputStream(gifimage)) {
                fos.write(generateGIF());
            }catch (Exception e){
                e.printStackTrace();
            }
            // Scanned once the file is written and closed.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{gifimage.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            running = true;

            progressDialog = ProgressDialog.show(SelectedImageActivity.this,
                    getResources().getString(R.string.gif),
                    getResources().getString(R.string.gif_msg)+ "\n" + getResources().getString(R.string.gifmsg));


            FrameLayout frameLayout = findViewById(R.id.framelayout);
            // The drawing cache must be enabled for getDrawingCache to return the rendered layout.
            frameLayout.setDrawingCacheEnabled(true);

                // Setting the plain frame first replaces whichever variant the blink left showing.
                // copy() gives each snapshot its own bitmap, apart from the cache the view
                // rebuilds after the next background change.
                imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
                bitmap_framelayout1 = frameLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);

                imageView_selectedframe.setBackgroundResource(FRAMES_GIF[selectedPosition]);
                bitmap_framelayout11 = frameLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);

            Log.d(TAG, "onPreExecute: " + bitmap_framelayout1 + " and " + bitmap_framelayout11);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after doInBackground returns, even when the write failed.
            progressDialog.dismiss();
            Intent intent = new Intent(getApplicationContext(), ViewPagerGalleryActivity.class);
            startActivity(intent);
        }
    }

     // Alternates the selected frame between its two variants until GIF creation starts.
     class RunGifImagesAsync extends AsyncTask{

        /**
         * Picks the array for the next update: true means FRAMES, false means FRAMES_GIF. It
         * starts true, so the first toggle shows the variant.
         */
        private boolean change = true;

        @Override
        protected Object doInBackground(Object[] params) {
            // Each pass sleeps 300 ms, flips change and hands off to onProgressUpdate, because the
            // view may only be changed on the UI thread.
            while (runGifImagesAsync) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                change = !change;
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            // selectedPosition is read again on every update, so a new selection joins the blink
            // on the next step.
            if (change) imageView_selectedframe.setBackgroundResource(FRAMES[selectedPosition]);
            else imageView_selectedframe.setBackgroundResource(FRAMES_GIF[selectedPosition]);
        }
    }


    /**
     * Encodes the two snapshots from onPreExecute into an in-memory buffer and returns its bytes.
     * It must run after onPreExecute has set both static bitmaps.
     */
    public byte[] generateGIF() {
        List<Bitmap> frames = new ArrayList<>();

        bitmap_f1 = BitmapFactory.decodeResource(getResources(), R.drawable.imagemarco1);
        bitmap_f11 = BitmapFactory.decodeResource(getResources(), R.drawable.imagemarco1_1);

        frames.add(bitmap_framelayout1);
        frames.add(bitmap_framelayout11);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.setRepeat(1000);
        encoder.start(bos);
        // The encoder receives frames in list order, plain frame first, which is the order the GIF
        // plays them.
        for (Bitmap frame : frames) {
            encoder.addFrame(frame);
        }
        encoder.finish();
        return bos.toByteArray();
    }


    /**
     * Lists the GIFFrames folder into a new list on each call, unlike imagesFilePathsAL. It
     * creates the folder if missing and returns an empty list when the folder cannot be listed.
     */
    public static ArrayList<String> filestorage() {

        ArrayList<String> imagefilepathAL = new ArrayList<>();

        String imageFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GIFFrames";
        final File myDir = new File(imageFolder);
        Log.d(TAG, "onCreate: dir" + myDir.toString());
        if (!myDir.exists())
        {
            Log.e("dir", "onClick: mkdir" );
            myDir.mkdirs();
        }
        try {
            for (String nameFile : myDir.list()) {
                imagefilepathAL.add(myDir.getAbsolutePath() + File.separator + nameFile);
            }
            Log.d(TAG, "onCreate: imagefilepathAL " + imagefilepathAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imagefilepathAL;
    }

}
