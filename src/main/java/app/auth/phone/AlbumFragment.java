package app.auth.phone;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brideto.brideto.R;

/**
 * The albums tab of the gallery picker. For now it only shows its empty layout; the list of
 * device albums, which reports a pick through {@link OnAlbumSelectedListener}, comes later.
 */
public class AlbumFragment extends Fragment {

    public interface OnAlbumSelectedListener {
        void onAlbumSelected(String albumPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album, container, false);
    }
}
