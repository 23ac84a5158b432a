package app.auth.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brideto.brideto.R;

/**
 * The conversations tab of the main menu. For now it only shows its empty layout; the
 * conversation list comes later.
 */
public class ChatFragment extends Fragment {

    /**
     * Marker for the host activity; it has no methods yet.
     */
    public interface OnChatFragmentListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }
}
