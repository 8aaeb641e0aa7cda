/*
 * Starts BackendStandIn once for the class, asks ResourceManager for an app update and checks that
 * the UpdateBean handed to the callback matches the apk entry in the data's manifest.json. The
 * callback also shows AppUpdater's dialog, whose content text must be the bean's description.
 */
package com.lanvifen.bingo.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.lanvifen.bingo.R;
import com.lanvifen.bingo.entity.UpdateBean;
import com.lanvifen.bingo.manager.BackendStandIn;
import com.lanvifen.bingo.manager.ResourceManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

/** The app update check: the server's version reaches AppUpdater's dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @BeforeClass
    public static void backend() throws Exception {
        BackendStandIn.start();
    }

    @Test
    public void updateCheckHandsAppUpdaterTheServersVersion() throws Exception {
        JSONObject apk = new JSONObject(new String(Files.readAllBytes(
                new File(BackendStandIn.DATA, "manifest.json").toPath()), "UTF-8")).getJSONObject("apk");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<UpdateBean> got = new AtomicReference<>();

        ResourceManager.getInstance().checkAppUpdate(bean -> {
            got.set(bean);
            // The callback is a Kotlin function, so the lambda returns Unit.INSTANCE; the dialog
            // is shown from inside it on a bare Activity.
            new AppUpdater(activity).showUpdateDialog(activity, bean, null, false);
            return Unit.INSTANCE;
        });

        // The callback runs only after the network reply, so the test waits for it.
        BackendStandIn.await(() -> got.get() != null);
        assertEquals(1, got.get().is_update());
        assertEquals(apk.getString("version"), got.get().getContent().getVersion());
        assertEquals(apk.getString("md5"), got.get().getContent().getPackage_md5());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(got.get().getContent().getDesc(),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }
}
