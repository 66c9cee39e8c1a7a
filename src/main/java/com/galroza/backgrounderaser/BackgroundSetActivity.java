/*
 * Lets the user place the erased cut-out from EraserActivity as a movable sticker over a chosen
 * background, then flattens the result into a PNG and opens SaveActivity with its path. onCreate
 * reads the cut-out and a default background. After layout it sizes the frame through backChange
 * and adds the cut-out as the first sticker. A thumbnail pick either decodes a bundled drawable or
 * opens the image chooser and then a UCrop crop, whose result feeds backChange again. A second
 * chooser request adds more stickers. backBitmap and current_sticker are the shared state these
 * paths update; save locks the sticker view and onResume unlocks it.
 */
package com.galroza.backgrounderaser;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galroza.backgrounderaser.adpapter.Recy_adapter;
import com.galroza.backgrounderaser.adpapter.RecyclerItemClickListener;
import com.galroza.backgrounderaser.tools.Constants;
import com.galroza.backgrounderaser.tools.ImageUtils;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.ZoomIconEvent;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Handles the save and add-image buttons itself in onClick; the other widgets get anonymous
 * listeners in setListeners.
 */
public class BackgroundSetActivity extends AppCompatActivity implements View.OnClickListener {

    RelativeLayout mainRL,back_top;
    ImageView background_img;
    RecyclerView back_Gallary;
    StickerView sticker_view;
    Button btn_addimage,save;
    SeekBar seek_stick_alpha;

    /**
     * Size of mainRL as measured after its first layout pass; backChange fits each background into
     * this box, so both stay 0 until the runnable posted in onCreate runs.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Current background image; the code that replaces it then calls backChange to show it and
     * resize the frame.
     */
    Bitmap backBitmap;
    Bitmap mBitmap,current_sticker_bitmap;
    /**
     * Request code for picking a background. The sticker picker uses PICK_IMAGE_REQUEST + 5 (128),
     * and crop results come back under UCrop.REQUEST_CROP, so onActivityResult tells the three
     * apart by code.
     */
    int PICK_IMAGE_REQUEST = 123;
    ProgressDialog mProgressDialog;
    Recy_adapter recy_adapter;
    /**
     * Full-size backgrounds indexed by thumbnail position; entry 0 is the gallery tile and is
     * never decoded as a background here, since position 0 opens the chooser instead.
     */
    int[] back_list = {R.drawable.gal, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12};
    int[] thumb_list = {R.drawable.gal, R.drawable.t1, R.drawable.t2, R.drawable.t3, R.drawable.t4, R.drawable.t5, R.drawable.t6, R.drawable.t7, R.drawable.t8, R.drawable.t9, R.drawable.t10, R.drawable.t11, R.drawable.t12};


    /**
     * The sticker the alpha seek bar acts on; set to the newest sticker after each add and to
     * whichever sticker was last clicked or dragged.
     */
    Sticker current_sticker;
    List<File> image_list_eraser = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this and the fullscreen flag
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_background);

        mainRL = findViewById(R.id.mainRL);
        back_top = findViewById(R.id.back_top);
        background_img = findViewById(R.id.background_img);
        sticker_view = findViewById(R.id.sticker_view);
        back_Gallary = findViewById(R.id.back_Gallary);
        btn_addimage = findViewById(R.id.btn_addimage);
        btn_addimage.setOnClickListener(this);
        save = findViewById(R.id.save);
        save.setOnClickListener(this);
        seek_stick_alpha = findViewById(R.id.seek_stick_alpha);

        // Reads the cut-out from a static field on EraserActivity rather than from the intent, so
        // that field must already be set when this screen starts.
        mBitmap = EraserActivity.highResolutionOutput;

        // Decodes the first real background (index 1) as the default, so backChange has a bitmap
        // when the posted runnable runs.
        backBitmap = BitmapFactory.decodeResource(getResources(), back_list[1]);

        // Size the canvas once the layout has been measured
        mainRL.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = mainRL.getWidth();
                viewHeight = mainRL.getHeight();
                backChange();
                loadStickerIcons();
                BitmapDrawable drawable = new BitmapDrawable(getResources(), mBitmap);
                // current_sticker is read back from the view right after adding, so alpha changes
                // apply to the cut-out until another sticker is chosen.
                sticker_view.addSticker(new DrawableSticker(drawable));

                current_sticker_bitmap = mBitmap;
                current_sticker = sticker_view.getCurrentSticker();
            }
        });

        // Creates the hidden .Image Eraser folder at the external storage root if absent, then
        // lists its PNG files into image_list_eraser.
        File file = new File(Environment.getExternalStorageDirectory(), ".Image Eraser");
        if (!file.exists()) {
            file.mkdir();
        }
        List<File> listFiles = getListFiles(file);

        Log.e("adapter", "" + listFiles.size());
        image_list_eraser = listFiles;
        for (int i = image_list_eraser.size(); i < 0; i--) {
            Log.e("list=" + i, "===" + image_list_eraser.get(i));
            image_list_eraser.add(listFiles.get(i));
        }

        // The adapter only gets thumb_list; clicks are handled by the item touch listener added in
        // setListeners, not by the adapter.
        recy_adapter = new Recy_adapter(BackgroundSetActivity.this, thumb_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BackgroundSetActivity.this, LinearLayoutManager.HORIZONTAL, false);
        back_Gallary.setHasFixedSize(true);
        back_Gallary.setLayoutManager(linearLayoutManager);
        back_Gallary.setItemAnimator(new DefaultItemAnimator());
        back_Gallary.setAdapter(recy_adapter);


        setListeners();

    }

    /**
     * Keeps the non-directory entries whose names end in .png, a case-sensitive match, so .PNG
     * files are skipped. Returns an empty list when listFiles gives null, as it does for a missing
     * or unreadable folder.
     */
    private List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        if (files == null) return inFiles;
        for (File file : files) {
            if (!file.isDirectory() && file.getName().endsWith(".png")) {
                inFiles.add(file);
            }
        }
        return inFiles;
    }


    void setListeners() {

        sticker_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        back_Gallary.addOnItemTouchListener(new RecyclerItemClickListener(BackgroundSetActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the gallery entry in both arrays. Other positions index back_list,
                // which must stay parallel to the thumbnails in thumb_list; both hold 13 entries.
                if (position == 0) {

                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);

                } else {

                    // Frees the previous background's pixel memory before the next one is decoded;
                    // backChange then shows and sizes the new bitmap.
                    backBitmap.recycle();
                    backBitmap = BitmapFactory.decodeResource(getResources(), back_list[position]);

                    backChange();


                }
            }
        }));

        seek_stick_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress is used directly as the sticker's alpha, so the seek bar's max sets the
                // top opacity; replace redraws the view with the changed sticker.
                current_sticker.setAlpha(progress);
                sticker_view.replace(current_sticker);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sticker_view.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // Clicking a sticker, or finishing a drag, makes it the target of the alpha seek
                // bar.
                current_sticker = sticker;
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                current_sticker = sticker;
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }
        });

    }


    /**
     * Fits the background inside viewWidth x viewHeight, keeping its aspect ratio by taking the
     * smaller of the two ratios. Example: a 1080x1600 view and a 2000x2000 bitmap give scalex 0.54
     * and scaley 0.8, so scale is 0.54 and the result is 1080x1080. mainRL, background_img and
     * sticker_view all get that size, so stickers line up with the image and the saved capture
     * matches it. viewWidth and viewHeight are measured only once, so later calls still fit to the
     * original box even though mainRL shrank.
     */
    void backChange() {

        float scalex = (float) viewWidth / backBitmap.getWidth();
        float scaley = (float) viewHeight / backBitmap.getHeight();
        float scale;
        if (scalex > scaley)
            scale = scaley;
        else scale = scalex;
        float w = backBitmap.getWidth() * scale;
        float h = backBitmap.getHeight() * scale;
        // Casting truncates, so a width of 1079.9 becomes 1079.
        int ww = (int) w;
        int hh = (int) h;
        Log.e("ww", "" + ww);
        Log.e("hh", "" + hh);
        mainRL.getLayoutParams().width = ww;
        mainRL.getLayoutParams().height = hh;
        background_img.getLayoutParams().width = ww;
        background_img.getLayoutParams().height = hh;
        sticker_view.getLayoutParams().width = ww;
        sticker_view.getLayoutParams().height = hh;

        background_img.setImageBitmap(backBitmap);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {

            // A background pick goes to the crop screen first; the cropped image comes back later
            // under UCrop.REQUEST_CROP.
            startCropActivity(data.getData());
        } else if (requestCode == PICK_IMAGE_REQUEST + 5 && resultCode == RESULT_OK && data != null && data.getData() != null) {

            int width, height;

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            width = displaymetrics.widthPixels;
            // Passes the screen width and the screen height minus 135dp as the target size for
            // Constants.getBitmapFromUri.
            height = displaymetrics.heightPixels - ImageUtils.dpToPx(BackgroundSetActivity.this, 135);

            Bitmap bmp = null;
            try {
                bmp = Constants.getBitmapFromUri(BackgroundSetActivity.this, data.getData(), width, height);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
                // The picked image is added as a new sticker above the earlier ones and becomes
                // current_sticker.
                sticker_view.addSticker(new DrawableSticker(drawable));

                current_sticker_bitmap = mBitmap;
                current_sticker = sticker_view.getCurrentSticker();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (UCrop.REQUEST_CROP == requestCode) {
            Log.e("REQUEST_CROP", "69");
            if (resultCode == RESULT_OK) {

                Log.e("data", "" + data);
                handleCropResult(data);
            } else if (resultCode == UCrop.RESULT_ERROR) {
                handleCropError(data);
            } else {
                Log.e("data", "cancle");

            }
        }

    }

    /**
     * Names the output crop_ plus a timestamp with .jpg in the app cache folder, so each crop gets
     * its own file unless two start within the same second.
     */
    private void startCropActivity(@NonNull Uri uri) {
        String imageName = "crop_" + timestamp();

        imageName = imageName + ".jpg";

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), imageName)));
        UCrop.Options options = new UCrop.Options();

        options.setCropGridColor(Color.parseColor("#ffffff"));

        uCrop.withOptions(options);
        uCrop.start(BackgroundSetActivity.this);
    }

    String timestamp() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat f = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        return f.format(new Date());
    }

    /**
     * Loads the cropped file as the new background and resizes the frame. A missing output URI and
     * any failure to read the file both show the same toast; a read failure leaves backBitmap as
     * it was.
     */
    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        Log.e("resultUri", "" + resultUri);
        if (resultUri != null) {
            try {
                backBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                backChange();
            } catch (Exception e) {
                Toast.makeText(BackgroundSetActivity.this,"Failed To Crop", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(BackgroundSetActivity.this,"Failed To Crop", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Shows UCrop's error message when it supplied one, otherwise a generic message.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(BackgroundSetActivity.this, "unexpected_error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads a background from the URL in the first argument on a worker thread. It writes
     * backBitmap directly instead of returning it, so onPostExecute ignores its parameter. The
     * load flag records whether an exception occurred and chooses between backChange and an error
     * toast; the progress dialog is dismissed either way.
     */
    private class SetBackground extends AsyncTask<String, Void, Bitmap> {

        Boolean load = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(BackgroundSetActivity.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String urlDisplay = strings[0];
            try {

                InputStream in = new URL(urlDisplay).openStream();
                backBitmap = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("error asty", "" + e);
                load = false;

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (load) {
                backChange();
                mProgressDialog.dismiss();
            } else {
                mProgressDialog.dismiss();
                Toast.makeText(BackgroundSetActivity.this, "Image Load Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Attaches three corner handles to every sticker: delete at LEFT_TOP, and zoom and flip at the
     * library's corner indices 3 and 1.
     */
    private void loadStickerIcons() {

        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(BackgroundSetActivity.this, R.drawable.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(BackgroundSetActivity.this, R.drawable.sticker_ic_scale_white_18dp), 3);
        zoomIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(BackgroundSetActivity.this, R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        sticker_view.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // A locked sticker view stops handling touches and hides its selection border and
                // icons, so the capture shows only the images. The capture is posted to run later
                // on the main thread rather than inline, and onResume unlocks the view when the
                // user returns.
                sticker_view.setLocked(true);
                mainRL.post(new Runnable() {
                    @Override
                    public void run() {
                        String mpath = storeImage(loadBitmapFromView());
                        Intent intent = new Intent(BackgroundSetActivity.this, SaveActivity.class);
                        intent.putExtra("path",mpath);
                        startActivity(intent);
                    }
                });

                break;


            case R.id.btn_addimage:

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST + 5);

                break;

        }
    }


    private Bitmap loadBitmapFromView() {
        // The capture is sized to mainRL, which backChange set to the fitted background size.
        // RGB_565 has no alpha channel, so the saved image is opaque.
        Bitmap returnedBitmap = Bitmap.createBitmap(mainRL.getWidth(), mainRL.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(returnedBitmap);
        mainRL.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Writes the capture as a PNG and returns the file's path; the quality value 100 is ignored
     * because PNG is lossless. Returns null when getOutputMediaFile cannot create the folder.
     */
    private String storeImage(Bitmap image) {
        File pictureFile = getOutputMediaFile();

        if (pictureFile == null) {
            Log.e("save", "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("save1", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.e("save2", "Error accessing file: " + e.getMessage());
        }
        return pictureFile.toString();

    }


    /**
     * Builds a file in a folder named after the app_name string at the external storage root,
     * creating the folder if needed. Returns null if mkdirs fails.
     */
    private  File getOutputMediaFile()
    {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        if(!mediaStorageDir.exists())
        {
            if(!mediaStorageDir.mkdirs())
            {
                return null;
            }
        }
        // The name has one-second resolution.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());

        String mImageName="img_-"+ timeStamp +".png";
        return new File(mediaStorageDir.getPath() +File.separator+ mImageName);
    }



    @Override
    protected void onResume() {
        super.onResume();
        sticker_view.setLocked(false);
    }
}
