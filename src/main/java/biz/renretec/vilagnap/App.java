package biz.renretec.vilagnap;

import android.app.Application;

/**
 * Starts the image cache when the app starts.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageCache.init(this);
    }
}
