/*
 * A PIN entry screen. onCreateView applies the fonts, keeps the edit field and focuses it. The
 * send button passes the trimmed text to the hosting activity. The host must implement
 * InputPinFragmentHost, otherwise the click throws. getPinCode reads the same field for callers
 * outside the click path.
 */
package com.elvivik.visioboxplayer.activation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elvivik.visioboxplayer.R;
import com.elvivik.visioboxplayer.utils.TypefaceUtils;

public class InputPinFragment extends Fragment {

    /**
     * Set only in onCreateView; until then it is null, which getPinCode checks.
     */
    private EditText mPinEdit;

    public static InputPinFragment createNewInstance() {
        // The instance is created without an arguments bundle; the fragment keeps no state in
        // arguments.
        return new InputPinFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_input_pin, container, false);

        ((TextView) v.findViewById(R.id.hint_label)).setTypeface(TypefaceUtils.getCirceRegularTypeface(getResources().getAssets()));

        mPinEdit = v.findViewById(R.id.pin_edit);
        mPinEdit.setTypeface(TypefaceUtils.getCirceBoldTypeface(getResources().getAssets()));
        // Focused so that a keyboard types the PIN straight away (ENTER is handled by the activity).
        mPinEdit.requestFocus();

        TextView sendButton = v.findViewById(R.id.send_button);
        sendButton.setTypeface(TypefaceUtils.getCirceBoldTypeface(getResources().getAssets()));
        sendButton.setOnClickListener(view -> {
            FragmentActivity activity = getActivity();
            // The host is checked at click time, not on attach, so a wrong host fails only when
            // the button is pressed.
            if (!(activity instanceof InputPinFragmentHost)) {
                throw new RuntimeException("Activity must implement InputPinFragmentHost interface!");
            }
            // The host ignores an empty PIN.
            ((InputPinFragmentHost) activity).onSendButton(mPinEdit.getText().toString().trim());
        });

        return v;
    }

    /**
     * The PIN typed last, or null before the view has been created.
     */
    @Nullable
    public String getPinCode() {
        // Example: "  1234 " becomes "1234"; an empty field gives "", not null.
        return mPinEdit == null ? null : mPinEdit.getText().toString().trim();
    }

    /**
     * Package-private, so only a host in this package can implement it.
     */
    interface InputPinFragmentHost {
        void onSendButton(@NonNull String pin);
    }
}
