/*
 * A loading screen with a title. The text goes into mTitleText first and is copied to the TextView
 * only when one exists. A title set before onCreateView is applied when the view is built.
 */
package com.elvivik.visioboxplayer.activation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elvivik.visioboxplayer.R;
import com.elvivik.visioboxplayer.utils.TypefaceUtils;

public class LoadingFragment extends Fragment {

    private TextView mTitle;

    private String mTitleText;

    public static LoadingFragment createNewInstance() {
        return new LoadingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loading, container, false);

        mTitle = v.findViewById(R.id.title);
        mTitle.setTypeface(TypefaceUtils.getCirceRegularTypeface(getResources().getAssets()));
        // This applies any title stored by setTitle before the view existed; a null title shows
        // empty text.
        mTitle.setText(mTitleText);

        return v;
    }

    /**
     * May be called before the view exists; the text is kept and shown once it is created.
     */
    public void setTitle(@Nullable String title) {
        mTitleText = title;
        if (mTitle != null) {
            mTitle.setText(mTitleText);
        }
    }
}
