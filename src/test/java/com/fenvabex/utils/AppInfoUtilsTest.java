/*
 * Checks that AppInfoUtils.getAppIcon turns an application icon that is not a bitmap drawable into
 * a bitmap sized to the drawable's intrinsic width and height.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUtilsTest {
    @Test
    public void iconThatIsNoBitmapIsDrawnIntoOne() {
        // Adaptive launcher icons, like this shape, are not bitmap drawables.
        ShapeDrawable icon = new ShapeDrawable();
        // These 48 by 48 intrinsic sizes are what the returned bitmap's size is compared against.
        icon.setIntrinsicWidth(48);
        icon.setIntrinsicHeight(48);
        Application app = RuntimeEnvironment.getApplication();
        // Registers the shape as this app's icon through Robolectric's package manager shadow.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);

        Bitmap bitmap = AppInfoUtils.getAppIcon();
        assertEquals(48, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
    }
}
