package biz.renretec.vilagnap;

import android.app.Application;

/**
 * Adds nothing to Application. onCreate only calls super.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
