/*
 * Displays a bundled .docx document inside a Tencent TBS reader view embedded in the activity
 * layout. onCreate sets up the screen in a fixed order: layout and back button, status bar
 * styling, the reader view, then the file, because displayFile uses mTbsReaderView. The document
 * is opened from a copy under GlobalPath.BASE_PATH/privacy, which is first written there from the
 * app's assets if it is missing. onDestroy stops the reader and closes the SDK file reader.
 */
package com.lanvifen.bingo.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bugtags.library.Bugtags;
import com.lanvifen.bingo.R;
import com.lanvifen.bingo.utils.CFileUtils;
import com.lanvifen.bingo.utils.CLogger;
import com.lanvifen.bingo.utils.GlobalPath;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsReaderView;

import com.gyf.immersionbar.ImmersionBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PrivacyTextShowAct extends AppCompatActivity implements TbsReaderView.ReaderCallback {

    private TbsReaderView mTbsReaderView;

    protected ImmersionBar mImmersionBar;

    public static final String jsondata = "{pkgName:\"com.example.thirdfile\", className:\"com.example.thirdfile.IntentActivity\"," +
            "thirdCtx: {pp:123},menuItems:[{id:0,iconResId:2131558405,text:\"menu0\"},{id:1,iconResId:2131558414,text:\"menu1\"}," +
            " {id:2,iconResId:2131558414,text:\"菜单2\"}]}";

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Lets Bugtags see every touch before normal dispatch; the return value is still the one
        // the platform gives.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_privacy_show);
        findViewById(R.id.go_back_iv).setOnClickListener(this::onBackClicked);
        initImmersionBar();
        createReaderView();
        displayFile();
    }

    @Override
    protected void onDestroy() {
        // Stops the reader before the SDK's file reader is closed and the activity is torn down.
        mTbsReaderView.onStop();
        QbSdk.closeFileReader(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void createReaderView() {
        mTbsReaderView = new TbsReaderView(this, this);
        // The view with id rl_root must be a LinearLayout, since it is assigned to one; the reader
        // is added to fill it in both directions.
        LinearLayout ll_root = findViewById(R.id.rl_root);
        ll_root.addView(mTbsReaderView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void displayFile() {
        // Only the file's existence is checked, so a copy written on an earlier run is reused as
        // is rather than rewritten from assets.
        if (CFileUtils.isFileExists(GlobalPath.BASE_PATH + "/privacy/E辅来隐私政策.docx")) {
            Bundle localBundle = new Bundle();
            // Both keys point into the same privacy folder that savePrivacyFile writes to.
            localBundle.putString("filePath", GlobalPath.BASE_PATH + "/privacy/" + "E辅来隐私政策.docx");
            localBundle.putString("tempPath", GlobalPath.BASE_PATH + "/privacy/");
            // openFile is called only if preOpen accepts the docx type; the result is logged
            // either way.
            boolean result = mTbsReaderView.preOpen("docx", false);
            if (result) {
                mTbsReaderView.openFile(localBundle);
            }
            CLogger.e("Privacy", "预览结果result=====>" + result);
        } else {
            // The asset has a different name from the saved copy; later runs find the copy by the
            // saved name in the branch above.
            byte[] privacyFile = readStream("E辅来隐私政策0316.docx");
            // If reading the asset fails, readStream returns null, the write throws inside
            // savePrivacyFile, it returns false, and nothing is opened.
            if (savePrivacyFile(privacyFile)) {
                Bundle localBundle = new Bundle();
                localBundle.putString("filePath", GlobalPath.BASE_PATH + "/privacy/" + "E辅来隐私政策.docx");
                localBundle.putString("tempPath", GlobalPath.BASE_PATH + "/privacy/");
                boolean result = mTbsReaderView.preOpen("docx", false);
                if (result) {
                    mTbsReaderView.openFile(localBundle);
                }
                CLogger.e("Privacy", "预览结果result=====>" + result);
            }
        }
    }

    private void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.keyboardEnable(false);
        mImmersionBar.init();
        mImmersionBar.titleBar(R.id.top_bar);
        mImmersionBar.statusBarDarkFont(true, 0.5f);
        mImmersionBar.init();
    }

    /**
     * @return true success,false err
     */
    private boolean savePrivacyFile(byte[] data) {
        // Writes data to BASE_PATH/privacy under the saved document name, creating the folder
        // first; returns false on any exception, including a null data array.
        FileOutputStream fileOutputStream = null;
        try {
            String directoryPath = GlobalPath.BASE_PATH + "/privacy/";
            File directory = new File(directoryPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File privacyFile = new File(directoryPath, "E辅来隐私政策.docx");
            fileOutputStream = new FileOutputStream(privacyFile);
            fileOutputStream.write(data);
            fileOutputStream.flush();
            fileOutputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Covers the exception path; after a successful write the stream is already closed,
            // and closing a FileOutputStream again has no effect.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies a whole asset into memory in 1024-byte chunks until read returns -1, returning null
     * if opening or reading fails.
     */
    public byte[] readStream(String fileName) {
        try {
            InputStream inputStream = getResources().getAssets().open(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len = -1;
            byte[] buf = new byte[1024];
            while ((len = inputStream.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.close();
            inputStream.close();
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
