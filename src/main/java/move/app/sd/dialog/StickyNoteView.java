/*
 * Shows one overlay view for the life of a started service. onCreate inflates sticky_note and adds
 * it to the WindowManager, and its Close control calls stopSelf. onDestroy then removes that same
 * view, reading the fields that onCreate set.
 */
package move.app.sd.dialog;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import move.app.sd.R;

/**
 * Puts a small note over the system settings page that tells the user how to move the app
 * there, until its Close control removes the note and stops this service.
 */
public class StickyNoteView extends Service {

    private WindowManager windowManager;
    private View noteView;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        noteView = LayoutInflater.from(this).inflate(R.layout.sticky_note, null);
        // Android O and later accept TYPE_APPLICATION_OVERLAY for overlays, while older versions
        // use TYPE_PHONE. FLAG_NOT_FOCUSABLE lets key input reach the page underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // With BOTTOM gravity, this lifts the note 120 pixels above the bottom edge.
        params.y = 120;
        noteView.findViewById(R.id.btnCloseNote).setOnClickListener(v -> stopSelf());
        windowManager.addView(noteView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(noteView);
    }
}
