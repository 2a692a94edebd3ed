package com.dalmelia.zmgm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dalmelia.viewlib.photoview.CutImageView;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.utils.BitmapUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;

import java.io.FileNotFoundException;
import java.util.UUID;

/**
 * 裁剪图片界面
 *
 */
public class CutActivity extends Activity  implements View.OnClickListener{
    /**
     * Bundle keys under which the aspect ratio is saved and restored across recreation.
     */
    private final String ASPECT_RATIO_X = "aspect_ratio_x";
    private final String ASPECT_RATIO_Y = "aspect_ratio_y";

    private int mAspectRatioX;
    private int mAspectRatioY;

    private CutImageView cutImageView;

    private Bitmap croppedImage;
    private static final int ROTATE_NINETY_DEGREES = 90;
    /**
     * Crop type from the intent; -1 means the extra was absent, and then setType is not called.
     */
    private int type = 0;
    /**
     * 待裁剪的原图片路径
     */
    private String picPath;

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
        outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
        mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra(Constants.CUT_TYPE, -1);
    }
    @Override
    protected void onStart()
    {
        super.onStart();
        setContentView(ResourcesUtils.layout("activity_cut"));
        cutImageView = (CutImageView) findViewById(ResourcesUtils.id("CutImageView"));

        View closeIV = findViewById(ResourcesUtils.id("cutCloseIB"));
        closeIV.setOnClickListener(this);

        Intent intent = getIntent();
        picPath = intent.getStringExtra(Constants.URL);
        picPath = picPath.replace("file://", "");

        if (type != -1){
            cutImageView.setType(type);
        }
        initView();
    }
    protected void initView(){
        Bitmap bitmap;

        try
        {
            bitmap = BitmapUtils.getBitmapFromPath(picPath);
            // 尺寸不在 500~4096 范围内时缩放到边界
            if (bitmap.getHeight() < 500 || bitmap.getWidth() < 500 || bitmap.getHeight() > 4096 || bitmap.getWidth() > 4096 )
            {
                Matrix matrix = new Matrix();
                float height = bitmap.getHeight();
                float width = bitmap.getWidth();
                // Each axis gets its own factor, and one of them scales both, so the aspect ratio
                // stays: a factor below 1 (a side over 4096) wins, else the larger. For example,
                // 250 by 1000 pixels scales by 2, giving 500 by 2000.
                if (height < 500)
                {
                    height = 500 / height;
                }
                else if(height > 4096 )
                {
                    height = 4096 / height;
                }
                else
                {
                    height = 1;
                }
                if (width < 500)
                {
                    width = 500 / width;
                }
                else if(width > 4096)
                {
                    width = 4096 / width;
                }
                else
                {
                    width = 1;
                }
                // For example, a 5000 by 300 image gives width 0.8192 and height about 1.67; since
                // one is below 1 the scale is 0.8192, giving 4096 by about 246, so shrinking wins
                // even when a side ends under 500.
                float scale = (width < 1 || height < 1) ? Math.min(width, height) : Math.max(width, height);
                matrix.postScale(scale, scale);

                // Builds a scaled copy of the whole bitmap with filtering turned on.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                cutImageView.setImageBitmap(bitmap);
            }
            // Shows either the scaled copy or, when the size was already in range, the original.
            cutImageView.setImageBitmap(bitmap);
        }
        catch (FileNotFoundException e1)
        {
            // A missing file shows a toast and closes the screen.
            e1.printStackTrace();
            Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
            finish();
        }

        findViewById(ResourcesUtils.id("btn_cut")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == ResourcesUtils.id("btn_cut"))
        {
            croppedImage = cutImageView.getCutedBitmap();
            // A random UUID in the name gives each crop its own file.
            String cuttedPicPath = BitmapUtils.saveBitmap2file(croppedImage, "cut_tmp" + UUID.randomUUID() + ".jpg");

            // Only a saved path gets the prefix, so a failed save (null) shows the failure toast.
            cuttedPicPath = TextUtils.isEmpty(cuttedPicPath) ? cuttedPicPath : "file://" + cuttedPicPath;

            if (TextUtils.isEmpty(cuttedPicPath)){
                Toast.makeText(this, "图片截取失败", Toast.LENGTH_SHORT).show();
            }else {
                Intent intent = new Intent();
                // Returns the prefixed path under Constants.URL, the key the caller reads.
                intent.putExtra(Constants.URL, cuttedPicPath);
                setResult(RESULT_OK, intent);
                finish();
            }


        }
        else if (v.getId() == ResourcesUtils.id("cutCloseIB"))
        {
            // Closing without setResult leaves the caller with RESULT_CANCELED.
            finish();
        }
    }
}
