/*
 * Checks that GlideApp.with gives back exactly AppRequestManager for an activity, and that loading
 * a resource into an ImageView attaches a request to it. Glide's singleton is torn down after each
 * test, so the next test builds it anew.
 */
package com.lanvifen.bingo.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.lanvifen.bingo.AppRequestManager;
import com.lanvifen.bingo.GlideApp;
import com.lanvifen.bingo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A plain Application: MyApp's start (X5, statistics) plays no part in these widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlideAppTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** FlushActivity's call: Glide must hand out AppRequestManager, or GlideApp's cast throws. */
    @Test
    public void glideHandsOutAppRequestManagerForFlushActivityImage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageView image = new ImageView(activity);
        activity.setContentView(image);

        AppRequestManager manager = GlideApp.with(activity);

        // assertSame on the class rejects any subclass as well as any other manager type.
        assertSame(AppRequestManager.class, manager.getClass());
        // load(...).into(image) returns the target, and a non-null request shows the load was
        // started for that ImageView.
        assertNotNull(manager.load(R.mipmap.common_loading).into(image).getRequest());
    }
}
