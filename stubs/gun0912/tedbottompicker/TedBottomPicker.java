// Stand-in for TedBottomPicker, an image picker: a view-less fragment that, once shown, opens the
// system's picker for "image/*", hands the chosen Uri to the listener, and removes itself.
package gun0912.tedbottompicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class TedBottomPicker extends Fragment {
    private static final int REQUEST_PICK = 1;
    private OnImageSelectedListener listener;

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    public static class Builder {
        private final TedBottomPicker picker = new TedBottomPicker();

        public Builder(Context context) {
        }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            picker.listener = listener;
            return this;
        }

        public TedBottomPicker create() {
            return picker;
        }
    }

    public void show(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction().add(this, "TedBottomPicker").commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike TedBottomPicker, whose bottom sheet shows recent images to pick from, this stub
        // goes straight to the system's content picker, and does not do so again after a restore.
        if (savedInstanceState == null)
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data != null)
            listener.onImageSelected(data.getData());
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
