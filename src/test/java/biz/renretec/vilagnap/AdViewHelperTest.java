/*
 * Opens each of three screens with the same Intent carrying widget id 1 and reads a private
 * request field from the view with id adView by reflection. A null value in any screen fails the
 * assertion, which is labelled with that screen's simple class name.
 */
package biz.renretec.vilagnap;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdViewHelperTest {

    @Test
    public void eachScreensAdViewGetsARequest() throws Exception {
        // The stand-in AdView keeps the request it was given in a private field.
        Field adRequest = AdView.class.getDeclaredField("adRequest");
        // get cannot read a private field until it is made accessible.
        adRequest.setAccessible(true);
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        for(Class<? extends Activity> screen : Arrays.asList(SearchActivity.class, SettingsActivity.class, GoogleActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            assertNotNull(screen.getSimpleName(), adRequest.get(activity.findViewById(R.id.adView)));
        }
    }
}
