/*
 * Fills the four storage labels once, in onCreate. Internal total and free are formatted through
 * StorageUtils.readableFileSize. The SD card's two values go into the storage_total and
 * storage_free strings exactly as StorageUtils returns them.
 */
package move.app.sd;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import move.app.sd.util.StorageUtils;

/**
 * Shows the phone's internal storage and its SD card, each total and free.
 */
public class StorageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first. Before it, each findViewById below returns null and the
        // setText calls would throw a NullPointerException.
        setContentView(R.layout.activity_storage);

        ((TextView) findViewById(R.id.txtInternalTotal)).setText(getString(R.string.storage_total,
                StorageUtils.readableFileSize(StorageUtils.getTotalInternalMemorySize())));
        ((TextView) findViewById(R.id.txtInternalFree)).setText(getString(R.string.storage_free,
                StorageUtils.readableFileSize(StorageUtils.getAvailableInternalMemorySize())));
        ((TextView) findViewById(R.id.txtSdTotal)).setText(getString(R.string.storage_total,
                StorageUtils.getExternalSdCardSize()));
        ((TextView) findViewById(R.id.txtSdFree)).setText(getString(R.string.storage_free,
                StorageUtils.getExternalSdCardAvailableSize()));
    }
}
