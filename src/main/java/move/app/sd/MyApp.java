/*
 * Application subclass whose onCreate only calls the superclass and adds no startup work.
 */
package move.app.sd;

import android.app.Application;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
