package move.app.sd.connection;

import android.content.Context;

/**
 * Holds the context that network checks would need; the app only creates it.
 */
public class ConnectionDetector {

    private final Context _context;

    public ConnectionDetector(Context context) {
        this._context = context;
    }
}
