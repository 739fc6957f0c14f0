/*
 * Shows an error title with a retry button and forwards the retry click to the hosting activity
 * through ErrorFragmentHost. The error text can be set before or after the view exists: setError
 * stores it and updates the title at once if the view is built, and onCreateView applies the
 * stored value otherwise.
 */
package com.elvivik.visioboxplayer.activation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elvivik.visioboxplayer.R;
import com.elvivik.visioboxplayer.utils.TypefaceUtils;

public class ErrorFragment extends Fragment {

    private TextView mHintLabel;
    private TextView mTitle;
    private TextView mRetryButton;

    private String mError;

    public static ErrorFragment createNewInstance() {
        return new ErrorFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_error, container, false);

        mHintLabel = v.findViewById(R.id.hint_label);
        mHintLabel.setTypeface(TypefaceUtils.getCirceRegularTypeface(getResources().getAssets()));

        mTitle = v.findViewById(R.id.title);
        mTitle.setTypeface(TypefaceUtils.getCirceRegularTypeface(getResources().getAssets()));
        mTitle.setText(mError);
        // A null error hides the title with INVISIBLE, which keeps its space in the layout.
        mTitle.setVisibility(mError == null ? View.INVISIBLE : View.VISIBLE);

        mRetryButton = v.findViewById(R.id.try_again_button);
        mRetryButton.setTypeface(TypefaceUtils.getCirceBoldTypeface(getResources().getAssets()));
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                // The host is checked when the button is clicked, not when the fragment is
                // attached; a host without the interface makes the click throw.
                if (!(activity instanceof ErrorFragmentHost)) {
                    throw new RuntimeException("Activity must implement ErrorFragmentHost interface!");
                }
                ((ErrorFragmentHost) activity).onRetryClick();
            }
        });

        return v;
    }

    public void setError(@Nullable String error) {
        mError = error;
        // Before onCreateView, mTitle is null, so only the field is updated and the view picks the
        // text up when it is created.
        if (mTitle != null) {
            mTitle.setText(mError);
            mTitle.setVisibility(mError == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    interface ErrorFragmentHost {
        void onRetryClick();
    }
}
