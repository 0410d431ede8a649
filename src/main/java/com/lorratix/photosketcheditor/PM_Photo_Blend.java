/*
 * Lets the user stack photos as semi-transparent, edge-softened layers over a background, then
 * capture the whole composition. The background can be one of 21 bundled pictures, a solid colour,
 * a camera shot or a gallery pick. Camera and gallery bitmaps are fitted by bitmapResize into the
 * screen area left above the bottom bar. Layers come from PM_SketchEffects.bmp_Final at start-up,
 * or from PM_Crop.croppedBMP after a camera or gallery round trip, and each passes through
 * addImage. currentView picks the layer that the static opacity and blur bars then act on. Done
 * captures layout_main_back's drawing cache into final_blend and opens PM_Blend_Final.
 */
package com.lorratix.photosketcheditor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lorratix.photosketcheditor.Adapters.PM_BackgroundAdapter;
import com.pm.colorpicker.ColorPickerView;
import com.pm.colorpicker.OnColorSelectedListener;
import com.pm.colorpicker.builder.ColorPickerClickListener;
import com.pm.colorpicker.builder.ColorPickerDialogBuilder;
import com.pm.multitouch.MultiTouchListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen where cut-out images are layered over a chosen background inside layout_main_back. Each
 * added ImageView is kept in mViews, and its unblurred, screen-fitted bitmap sits at the same
 * index in PM_Util.dynamicImg.
 */
public class PM_Photo_Blend extends AppCompatActivity {
    /**
     * Starting colour of the colour-picker wheel; choosing a colour only changes img1_main.
     */
    private int currentBackgroundColor = Color.WHITE;
    DisplayMetrics metrics;
    LinearLayout layout_bg, layout_adjust, linbottom;
    public static RelativeLayout layout_main_back;
    ImageView img_bg, img_take_pic, img_gallery, img_adjust, img_delete, img_done, img_colorpicker, img_camera, img_back, img_main_image, img1_main;

    RecyclerView rcv_backgrounds;

    ArrayList<Bitmap> arr_lst_icon_bgs = new ArrayList<>();
    ArrayList<Drawable> arr_lst_bgs = new ArrayList<>();
    PM_BackgroundAdapter bg_adapter;
    /**
     * Static so that the static currentView can move them to the selected layer's stored values.
     */
    static SeekBar seekbar_opacity, seekbar_blur;

    /**
     * Toggle flags for the background and adjust panels. At most one is true, and each button
     * click clears the other.
     */
    Boolean is_bg = false, is_adjust = false;

    /**
     * Index of the selected layer in mViews. It also indexes PM_Util.dynamicImg, PM_Util.opacityPos
     * and PM_Util.blurPos, so all four must stay in the same order.
     */
    static int pos;
    Bitmap bmp_bg,bmp, bmp_icon_bg,bmp_blend;
    /**
     * crop_BMP holds the downsampled, orientation-fixed camera shot before cropping. final_blend
     * holds the captured composition.
     */
    public static Bitmap crop_BMP, final_blend;
    /**
     * Layer views in the order they were added. Static so that currentView can turn a view back
     * into its index.
     */
    public static ArrayList<View> mViews;
    ImageView image;
    /**
     * 222 is also used, as a literal, for the crop request that follows a camera capture.
     */
    public static final int CAMERA_CAPTURE_CODE = 1, GALLERY_IMAGE_CODE = 2, CAMERA_BG = 333, GALLERY_BG = 111, BACK = 888;
    /**
     * The selected layer, or null when none is selected. Both bar listeners do nothing while it is
     * null.
     */
    static View view;
    ImageView get_curr_img;
    String tempFile = "/temp_all_effect.jpg";
    /**
     * Next free slot in PM_Util.dynamicImg, and so also the count of layers added here.
     */
    int imageCount = 0;
    /**
     * Full display size in pixels, read by bitmapResize and resizeBitmap.
     */
    public static int ScreenHeight, Screenwidth;
    /**
     * Created here and acquired and released in onResume and onPause.
     */
    PowerManager.WakeLock wl;

    /**
     * Camera output files. mTemp takes layer photos and mTemp_main takes background photos, so the
     * two flows never overwrite each other's file.
     */
    File mTemp, mTemp_main;
    public static String TEMP_FILE_Name, DEVICE_STATE, TEMP_FILE_Name_main;
    Uri tempUri, tempUri_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_photo_blend);

        tempUri = null;
        tempUri_main = null;

        // Read once, so the fitting maths uses the size the screen had at creation.
        metrics = getResources().getDisplayMetrics();
        ScreenHeight = metrics.heightPixels;
        Screenwidth = metrics.widthPixels;

        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        TEMP_FILE_Name = "/temp_200.jpg";
        DEVICE_STATE = Environment.getExternalStorageState();
        TEMP_FILE_Name_main = "/temp_300.jpg";

        // Uses external storage when it is mounted and the app's private files dir otherwise. The
        // same rule is applied to each of the two files.
        if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
            mTemp = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
        } else {
            mTemp = new File(getFilesDir(), TEMP_FILE_Name);
        }

        if (Environment.MEDIA_MOUNTED.equals(DEVICE_STATE)) {
            mTemp_main = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name_main);
        } else {
            mTemp_main = new File(getFilesDir(), TEMP_FILE_Name_main);
        }

        layout_adjust = (LinearLayout) findViewById(R.id.layout_adjust);
        layout_bg = (LinearLayout) findViewById(R.id.layout_bg);

        layout_main_back = (RelativeLayout) findViewById(R.id.layout_back);

        img_done = (ImageView) findViewById(R.id.img_done);
        img_back = (ImageView) findViewById(R.id.img_back);
        img1_main = (ImageView) findViewById(R.id.img1_main);
        img_bg = (ImageView) findViewById(R.id.img_bg);
        img_adjust = (ImageView) findViewById(R.id.img_adjust);
        img_take_pic = (ImageView) findViewById(R.id.img_take_pic);
        img_colorpicker = (ImageView) findViewById(R.id.img_colorpicker);
        img_camera = (ImageView) findViewById(R.id.img_camera_back);
        img_gallery = (ImageView) findViewById(R.id.img_gallery_back);

        linbottom = (LinearLayout) findViewById(R.id.linbottom);

        rcv_backgrounds = (RecyclerView) findViewById(R.id.rcv_back);

        seekbar_opacity = (SeekBar) findViewById(R.id.adjust1);
        seekbar_blur = (SeekBar) findViewById(R.id.adjust2);

        // The blur bar's 0..255 is used directly as the blur radius in pixels, while the opacity
        // bar's 0..100 is a percentage.
        seekbar_blur.setMax(255);
        seekbar_opacity.setMax(100);


        // Decoded only for its height, which sets the height of both bottom panels.
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_blend_bottom_back);

        // Both panels are bottom-aligned with the same height, so they occupy the same slot and
        // only one is shown at a time.
        RelativeLayout.LayoutParams params_addImage = (RelativeLayout.LayoutParams) layout_adjust.getLayoutParams();
        params_addImage.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params_addImage.height = bitmap.getHeight();
        params_addImage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout_adjust.setLayoutParams(params_addImage);

        RelativeLayout.LayoutParams params_backgrounds = (RelativeLayout.LayoutParams) layout_bg.getLayoutParams();
        params_backgrounds.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params_backgrounds.height = bitmap.getHeight();
        params_backgrounds.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout_bg.setLayoutParams(params_backgrounds);

        // Must exist before addImage runs below, and before any layer is selected.
        mViews = new ArrayList<View>();
        img1_main.setImageResource(R.drawable.bg_01);

        // Decodes the 21 thumbnails off the UI thread. The background list stays empty until
        // onPostExecute attaches the adapter.
        new BackgroundIcon().execute();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // This runs after mViews, layout_main_back and both bars exist, because addImage uses all
        // of them. The sketch result becomes layer 0 at dynamicImg[0].
        if (PM_SketchEffects.bmp_Final != null) {
            bmp_blend = PM_SketchEffects.bmp_Final.copy(Bitmap.Config.ARGB_8888, true);
            // The bar is measured first, as the first layout pass has not run yet.
            linbottom.measure(0, 0);
            addImage(PM_SketchEffects.bmp_Final);
            PM_Util.dynamicImg[imageCount] = bmp;
            imageCount++;
        } else {
            // Fresh per-layer settings with 100 slots, so layer indexes 0..99 fit. A 0 entry means
            // the setting was never changed.
            PM_Util.opacityPos = new int[100];
            PM_Util.blurPos = new int[100];
        }

        // Toggles the background panel: the first click shows it and hides the adjust panel, the
        // second hides both.
        img_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_bg == false) {
                    is_bg = true;
                    is_adjust = false;
                    // setImage resets all three toolbar icons first, so only the pressed one is
                    // highlighted afterwards.
                    setImage();
                    img_bg.setImageResource(R.drawable.bg_press);
                    layout_bg.setVisibility(View.VISIBLE);
                    layout_adjust.setVisibility(View.GONE);
                } else {
                    is_bg = false;
                    is_adjust = false;
                    setImage();
                    layout_bg.setVisibility(View.GONE);
                    layout_adjust.setVisibility(View.GONE);
                }
            }
        });

        // Closes both panels, then offers camera or gallery as the source for a new layer.
        img_take_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_bg = false;
                is_adjust = false;
                layout_bg.setVisibility(View.GONE);
                layout_adjust.setVisibility(View.GONE);
                setImage();
                img_take_pic.setImageResource(R.drawable.photos_press);
                final Dialog d_pic = new Dialog(PM_Photo_Blend.this);
                d_pic.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d_pic.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                d_pic.setContentView(R.layout.pm_dialog_take_image);
                final ImageView cameraView = (ImageView) (d_pic.findViewById(R.id.img_camera));
                final ImageView galleryView = (ImageView) (d_pic.findViewById(R.id.img_gallery));

                cameraView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d_pic.dismiss();
                        setImage();
                        tempUri = null;
                        // The camera writes the full-size shot into mTemp, and onActivityResult
                        // reads it back under CAMERA_CAPTURE_CODE.
                        Intent ph = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            tempUri = FileProvider.getUriForFile(getApplicationContext(),
                                    getApplicationContext().getPackageName() + ".provider", mTemp);
                        } else {
                            tempUri = Uri.fromFile(mTemp);
                        }
                        ph.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                        startActivityForResult(ph, CAMERA_CAPTURE_CODE);
                    }
                });

                galleryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d_pic.dismiss();
                        setImage();
                        // Marks this pick in the shared PM_Util flags as a layer image rather than
                        // a background (GalleryBG false). The result arrives as
                        // PM_Crop.croppedBMP.
                        PM_Util.check = false;
                        PM_Util.fromCamera = false;
                        PM_Util.fromGallery = true;
                        PM_Util.GalleryBG = false;
                        System.gc();
                        PM_Util.crnt_activity = new PM_Crop();
                        Intent i = new Intent(PM_Photo_Blend.this, PM_Gallery_Images.class);
                        startActivityForResult(i, GALLERY_IMAGE_CODE);
                    }
                });
                d_pic.show();
                if (d_pic.isShowing()) {
                    setImage();
                    img_take_pic.setImageResource(R.drawable.photos_press);

                } else {
                    setImage();

                }
            }
        });

        // Toggles the opacity and blur panel in the same way the background button toggles its
        // panel.
        img_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_adjust == false) {
                    setImage();
                    img_adjust.setImageResource(R.drawable.adjust_press);
                    is_adjust = true;
                    is_bg = false;
                    layout_bg.setVisibility(View.GONE);
                    layout_adjust.setVisibility(View.VISIBLE);
                } else {
                    setImage();
                    is_adjust = false;
                    is_bg = false;
                    layout_bg.setVisibility(View.GONE);
                    layout_adjust.setVisibility(View.GONE);
                }
            }
        });
        seekbar_opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (view != null) {

                    get_curr_img = (ImageView) view;
                    if (get_curr_img != null) {

                        Log.e("alpha", "" + (progress / 100));
                        // Maps the 0..100 bar to a view alpha of 0.0..1.0, so 40 gives 0.4. View
                        // alpha multiplies with the 125/255 image alpha that addImage set, so at
                        // 40 the layer shows at about 0.4 × 0.49 ≈ 0.2.
                        get_curr_img.setAlpha(progress / 100f);
                        // Stored so that currentView can put the bar back where it was when this
                        // layer is selected again.
                        PM_Util.opacityPos[pos] = progress;
                    }

                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbar_blur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress 0 and 1 are skipped, so the layer keeps its last blurred bitmap.
                // BlurMaskFilter needs a radius above zero.
                if (progress > 1) {
                    if (view != null) {
                        get_curr_img = (ImageView) view;

                        Log.e("pos", "" + pos);

                        if (PM_Util.dynamicImg.length != 0) {
                            // Always blurs from the unblurred copy in dynamicImg, never from the
                            // bitmap already shown. Moving the bar left therefore reduces the
                            // softening instead of stacking blurs. Each change allocates a new
                            // full-size bitmap.
                            Bitmap b = edgeBlur(PM_Util.dynamicImg[pos], progress);
                            get_curr_img.setImageBitmap(b);
                            PM_Util.blurPos[pos] = progress;
                        }
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The chosen colour replaces any background picture. Layers and the layout size are left
        // as they are.
        img_colorpicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialogBuilder
                        .with(PM_Photo_Blend.this)
                        .setTitle("Choose color")
                        .initialColor(currentBackgroundColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // Both calls clear the drawable, so the background colour set next
                                // is what shows.
                                img1_main.setImageResource(0);
                                img1_main.setImageBitmap(null);
                                img1_main.setBackgroundColor(selectedColor);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
            }
        });

        // The background photo goes to mTemp_main and comes back under CAMERA_BG.
        img_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent ph_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                tempUri_main = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tempUri_main = FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".provider", mTemp_main);
                } else {
                    tempUri_main = Uri.fromFile(mTemp_main);
                }
                ph_photo.putExtra(MediaStore.EXTRA_OUTPUT, tempUri_main);

                startActivityForResult(ph_photo, CAMERA_BG);

            }
        });

        // GalleryBG true marks this pick as a background. The picked bitmap comes back through
        // PM_Util.galleryBmp under GALLERY_BG.
        img_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PM_Util.GalleryBG = true;
                PM_Util.fromCamera = false;
                PM_Util.fromGallery = false;
                PM_Util.check = false;
                PM_Util.crnt_activity = new PM_Photo_Blend();
                System.gc();
                Intent i = new Intent(PM_Photo_Blend.this, PM_Gallery_Images.class);
                startActivityForResult(i, GALLERY_BG);
            }
        });

        // Resetting the toolbar and hiding both panels happens before the capture. Both panels sit
        // outside layout_main_back, so only the icons' state changes.
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage();
                layout_adjust.setVisibility(View.GONE);
                layout_bg.setVisibility(View.GONE);
                PM_Util.isblend = false;


                if (final_blend != null) {
                    final_blend = null;
                }

                // Dropping the old cache first makes the capture show the current layers rather
                // than an earlier snapshot.
                layout_main_back.destroyDrawingCache();
                layout_main_back.setDrawingCacheEnabled(true);
                layout_main_back.buildDrawingCache();
                // getDrawingCache can return null, for example when the view is too large for a
                // cache. In that case no screen opens.
                final_blend = layout_main_back.getDrawingCache();

                if (final_blend != null) {
                    Intent j = new Intent(PM_Photo_Blend.this, PM_Blend_Final.class);
                    startActivity(j);

                }


            }
        });
    }

    /**
     * Puts the three toolbar buttons back to their unpressed icons. Callers then set the pressed
     * one.
     */
    public void setImage() {
        img_bg.setImageResource(R.drawable.bg_unpress);
        img_take_pic.setImageResource(R.drawable.photo_unpress);
        img_adjust.setImageResource(R.drawable.adjust_unpress);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. A cancelled camera or gallery screen changes
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CAPTURE_CODE: {
                    crop_BMP = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at 1/8 of the width and height, so a 4000×3000 shot becomes 500×375,
                    // which is 1/64 of the pixels.
                    options.inSampleSize = 8;
                    crop_BMP = BitmapFactory.decodeFile(mTemp.getAbsolutePath(), options);
                    crop_BMP = PM_AdjustBitmap.adjustImageOrientation(mTemp, crop_BMP);
                    // Handed over through PM_Util.galleryBmp to PM_Crop. Its result comes back as
                    // request 222, which adds the layer.
                    PM_Util.galleryBmp = crop_BMP;
                    PM_Util.fromCamera = true;
                    Intent i = new Intent(PM_Photo_Blend.this, PM_Crop.class);
                    startActivityForResult(i, 222);
                    break;
                }
                case GALLERY_IMAGE_CODE:
                    PM_Util.fromGallery = false;
                    addImage(PM_Crop.croppedBMP);
                    // Stores the screen-fitted, unblurred copy at imageCount, keeping dynamicImg in
                    // step with the mViews position that addImage just filled.
                    PM_Util.dynamicImg[imageCount] = bmp;
                    imageCount++;
                    break;
                // Same bookkeeping as GALLERY_IMAGE_CODE: the cropped bitmap is added and its
                // unblurred copy stored at imageCount.
                case 222:
                    PM_Util.fromCamera = false;
                    addImage(PM_Crop.croppedBMP);
                    PM_Util.dynamicImg[imageCount] = bmp;
                    imageCount++;

                    break;
                case GALLERY_BG:
                    PM_Util.GalleryBG = false;
                    Bitmap b = PM_Util.galleryBmp;
                    // The fitted size also becomes the size of layout_main_back. Layers are then
                    // clipped to the picture's area, and the capture on Done matches it.
                    Bitmap b1 = bitmapResize(b, b.getWidth(), b.getHeight());

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(b1.getWidth(), b1.getHeight());
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    layout_main_back.setLayoutParams(params);
                    // Clears any solid colour picked earlier, so it cannot show around the
                    // picture.
                    img1_main.setBackgroundColor(Color.TRANSPARENT);
                    img1_main.setImageBitmap(b1);

                    break;
                // Same flow as GALLERY_BG but decoded from mTemp_main at 1/8 size. Any exception,
                // including a failed decode, ends in a toast with its message.
                case CAMERA_BG:
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 8;
                        Bitmap bmp_temp = BitmapFactory.decodeFile(mTemp_main.getAbsolutePath(), options);
                        Bitmap adjustedImage = PM_AdjustBitmap.adjustImageOrientation(mTemp_main, bmp_temp);
                        Bitmap b_bmp = bitmapResize(adjustedImage, adjustedImage.getWidth(), adjustedImage.getHeight());

                        RelativeLayout.LayoutParams params_cam = new RelativeLayout.LayoutParams(b_bmp.getWidth(), b_bmp.getHeight());
                        params_cam.addRule(RelativeLayout.CENTER_IN_PARENT);
                        layout_main_back.setLayoutParams(params_cam);

                        img1_main.setBackgroundColor(Color.TRANSPARENT);
                        img1_main.setImageBitmap(b_bmp);

                    } catch (Exception e) {
                        Toast.makeText(PM_Photo_Blend.this, "error " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Re-captures layout_main_back into final_blend. Unlike Done, it does not destroy
                // the old cache first.
                case BACK:
                    final_blend = null;
                    layout_main_back.setDrawingCacheEnabled(true);
                    layout_main_back.buildDrawingCache();
                    final_blend = layout_main_back.getDrawingCache();
                    Log.e("mkmc1", "cnjxnkc1");

                    break;
                // Reached by a successful result with any request code not listed above.
                default:
                    Toast.makeText(PM_Photo_Blend.this, "Please Try again", Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    }

    public Bitmap bitmapResize(Bitmap b, int width, int height) {
        Bitmap newBitmap;
        // The measured height, as linbottom's laid-out height is 0 before its first layout pass.
        int newBitmapWidth = Screenwidth, newBitmapHeight = ScreenHeight - (60 + linbottom.getMeasuredHeight());
        int dstWidth, dstHeight;

        int original_width = b.getWidth();
        int original_height = b.getHeight();

        // Fits the bitmap inside the screen-wide box above the bottom bar while keeping its aspect
        // ratio. Take a 1080×1920 screen and a bar measuring 200, giving a 1080×1660 box: a
        // 4000×3000 image becomes 1080×810.
        if (original_width >= original_height) {
            dstWidth = newBitmapWidth;
            dstHeight = dstWidth * original_height / original_width;
            if (dstHeight > newBitmapHeight) {
                dstWidth = dstWidth * newBitmapHeight / dstHeight;
                dstHeight = newBitmapHeight;
            }
        } else {
            // Portrait images start from the full box height. A 3000×4000 image gives 1660 tall by
            // 1245 wide. That is too wide, so the height becomes 1660×1080/1245 = 1440 and the
            // width 1080.
            dstHeight = newBitmapHeight;
            dstWidth = dstHeight * original_width / original_height;
            if (dstWidth > newBitmapWidth) {
                dstHeight = dstHeight * newBitmapWidth / dstWidth;
                dstWidth = newBitmapWidth;
            }
        }
        // The width and height arguments are not read. The size comes only from b and the screen
        // box. Scaling uses bilinear filtering.
        newBitmap = Bitmap.createScaledBitmap(b, dstWidth, dstHeight, true);
        return newBitmap;
    }

    /**
     * Runs on the AsyncTask worker thread. The list order, bg_01 to bg_21, is the order the
     * adapter shows, with indexes 0..20.
     */
    @SuppressWarnings("deprecation")
    private void BackgroundIconList() {

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_01);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_02);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_03);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_04);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_05);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_06);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_07);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_08);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_09);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_10);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_11);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_12);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_13);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_14);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_15);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_16);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_17);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_18);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_19);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_20);
        arr_lst_icon_bgs.add(bmp_icon_bg);

        bmp_icon_bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_21);
        arr_lst_icon_bgs.add(bmp_icon_bg);
    }


    /**
     * The parameter is a position in arr_lst_icon_bgs, not the static layer index pos.
     */
    public void setBackground(int pos) {
        img1_main.setBackgroundColor(Color.TRANSPARENT);
        // Clears any colour and picture first, so the bundled background fully replaces them.
        img1_main.setImageResource(0);

        Bitmap b = arr_lst_icon_bgs.get(pos);
        Bitmap b_bmp = bitmapResize(b, b.getWidth(), b.getHeight());

        // Unlike camera and gallery backgrounds, the layout goes back to filling its parent rather
        // than taking the bitmap's size.
        RelativeLayout.LayoutParams params_set = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params_set.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_main_back.setLayoutParams(params_set);

        img1_main.setImageBitmap(b_bmp);
    }

    @Override
    public void onBackPressed() {
        setImage();
        // Returns to PM_MainActivity in a cleared task, so this screen and the screens below it
        // are removed.
        Intent in = new Intent(PM_Photo_Blend.this, PM_MainActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        finish();
        super.onBackPressed();
    }

    public class BackgroundIcon extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            BackgroundIconList();
            return null;
        }

        /**
         * Runs on the UI thread once the list is full, which is the only safe place to attach the
         * adapter.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            bg_adapter = new PM_BackgroundAdapter(PM_Photo_Blend.this, arr_lst_icon_bgs);
            rcv_backgrounds.setAdapter(bg_adapter);
            LinearLayoutManager llm = new LinearLayoutManager(PM_Photo_Blend.this, LinearLayoutManager.HORIZONTAL, false);
            rcv_backgrounds.setLayoutManager(llm);
        }
    }


    /**
     * Makes v the selected layer. Adding a new layer sets view back to null.
     */
    public static void currentView(View v) {
        view = v;
        // pos is set before the bars move below, so their listeners write into this layer's slots.
        pos = mViews.indexOf(view);
        Log.e("pos", "" + pos);

        // A stored 0 counts as never set, so a layer whose opacity bar was dragged to 0 gets the
        // default back. Because view already points at this layer, each setProgress that changes a
        // bar fires its listener, which reapplies that value to the layer and stores it.
        if (PM_Util.opacityPos[pos] != 0) {
            seekbar_opacity.setProgress(PM_Util.opacityPos[pos]);
        } else {
            seekbar_opacity.setProgress(125);
        }
        if (PM_Util.blurPos[pos] != 0) {
            seekbar_blur.setProgress(PM_Util.blurPos[pos]);
        } else {
            seekbar_blur.setProgress(50);
        }
    }

    /**
     * Callers read the field bmp right after this returns, to store the unblurred, fitted copy, so
     * bmp must stay assigned here.
     */
    private void addImage(Bitmap bitmap_addimage) {
        PM_Util.isblend = true;
        image = new ImageView(PM_Photo_Blend.this);
        bmp = bitmapResize(bitmap_addimage, bitmap_addimage.getWidth(), bitmap_addimage.getHeight());

        // No layer is current while the bars are reset, so the reset leaves the previously
        // selected layer as it was. Touching a layer makes it current again.
        view = null;
        seekbar_opacity.setProgress(125);
        seekbar_blur.setProgress(125);

        // Both branches set the drawable's alpha to 125 out of 255, about 49%.
        // ImageView.setAlpha(int) is the older form of setImageAlpha.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            image.setAlpha(125);
        } else {
            image.setImageAlpha(125);
        }

        // A new layer starts with a 50 px edge blur, while its stored blurPos stays 0 until the
        // bar changes.
        Bitmap b1 = edgeBlur(bmp, 50);
        image.setImageBitmap(b1);
        // The same touch listener is attached to every layer, so each one can be dragged and
        // scaled on its own.
        image.setOnTouchListener(new MultiTouchListener());
        // RelativeLayout draws children in the order they were added, so the newest layer appears
        // on top.
        layout_main_back.addView(image);
        mViews.add(image);
    }

    /**
     * Fits a bitmap to the screen width and to the height left beside layout_main_back, with
     * nearest-neighbour scaling. With a 1080 px screen and 320 px left, a 540×960 image hits the
     * height branch and becomes 180×320.
     */
    Bitmap resizeBitmap(Bitmap bmp1) {
        float maxWidth = Screenwidth;
        float maxHeight = ScreenHeight - layout_main_back.getHeight();
        float SCALE_DIFFERENCE_LIMIT = 0.75f;
        float SCALE_POSITIVE_DIFFERENCE_LIMIT = 1.5f;

        float width = bmp1.getWidth();
        float height = bmp1.getHeight();
        float widthRatio = width / height;
        float heightRatio = height / width;

        // Checks are tried in order: too wide, too tall, then by shape. Wide-ish images
        // (width/height above 0.75) and square ones are sized to the full width, and tall ones
        // (height/width above 1.5) to the free height.
        if (width > maxWidth) {
            maxHeight = maxWidth * heightRatio;
        } else if (height > maxHeight) {
            maxWidth = maxHeight * widthRatio;
        } else if (widthRatio > SCALE_DIFFERENCE_LIMIT) {
            maxHeight = maxWidth * heightRatio;
        } else if (heightRatio > SCALE_POSITIVE_DIFFERENCE_LIMIT) {
            maxWidth = maxHeight * widthRatio;
        } else {
            maxHeight = maxWidth * heightRatio;
        }

        return Bitmap.createScaledBitmap(bmp1, (int) maxWidth, (int) maxHeight, false);
    }

    // Softens the edges by masking the bitmap with a blurred inset rectangle
    public static Bitmap edgeBlur(Bitmap a, int deep) {
        // Draws into a new blank bitmap of the same size and config, so a is left unchanged.
        Bitmap b = Bitmap.createBitmap(a.getWidth(), a.getHeight(), a.getConfig());
        Canvas c = new Canvas(b);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The blur radius equals the inset, so the rectangle's edge fades over about deep pixels
        // on either side of its boundary.
        paint.setMaskFilter(new BlurMaskFilter(deep, BlurMaskFilter.Blur.NORMAL));
        Path path = new Path();
        // The rectangle is inset by deep on every side. With deep 50 on a 400×300 bitmap it spans
        // (50,50) to (350,250).
        path.moveTo(deep, deep);
        path.lineTo(c.getWidth() - deep, deep);
        path.lineTo(c.getWidth() - deep, c.getHeight() - deep);
        path.lineTo(deep, c.getHeight() - deep);
        path.lineTo(deep, deep);
        path.close();
        c.drawPath(path, paint);
        // SRC_IN keeps each source pixel only where the mask already has alpha, scaled by that
        // alpha. The centre stays opaque, the borders fade and the corners end up transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The 0.2 px offset shifts the source by a fraction of a pixel relative to the mask.
        c.drawBitmap(a, 0.2f, 0.2f, paint);
        return b;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FULL_WAKE_LOCK keeps the screen on and bright while this screen is visible. Each acquire
        // here is balanced by the release in onPause.
        wl.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Released on every pause, so the lock is never held while the screen is in the
        // background.
        wl.release();
    }
}
