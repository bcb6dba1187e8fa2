/*
 * Inflates a single layout and returns it, with no data, listeners or host attached.
 */
package app.sync.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnevio.recordereditor.R;

public class StudentInteractFragment extends Fragment {

    public View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and returned as-is on later calls.
        if (rootView != null){
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_student_interact,container,false);
        return rootView;
    }
}
