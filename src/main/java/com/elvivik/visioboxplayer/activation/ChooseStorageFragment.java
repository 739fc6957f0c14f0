/*
 * Lets the user pick an external storage for player content and prepares a directory tree on it
 * before telling the host activity to move on. onCreateView lists each storage from
 * FilesUtils.getExternalPaths as a radio button tagged with its StorageInfo. takeStorage creates
 * the directories for the checked one, and selectStorage does the same on primary external storage
 * without user input. mkDirs records the chosen locations in preferences, which the injection in
 * onCreate supplies. The host activity is cast to ChooseStorageFragmentHost, so it must implement
 * that interface.
 */
package com.elvivik.visioboxplayer.activation;

import static android.util.Log.DEBUG;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elvivik.visioboxplayer.MainApplication;
import com.elvivik.visioboxplayer.R;
import com.elvivik.visioboxplayer.components.log.Log;
import com.elvivik.visioboxplayer.utils.FilesUtils;

import java.io.File;
import java.util.Map;

import javax.inject.Inject;

public class ChooseStorageFragment extends Fragment {

    @Inject
    protected SharedPreferences preferences;

    private RadioGroup mRadioGroup;

    public static ChooseStorageFragment createNewInstance() {
        return new ChooseStorageFragment();
    }

    /**
     * Logs and playlists go to the app-specific external files directory, saved as
     * preffered.storage; update and content folders go under path, saved as provider.storage. If
     * getExternalFilesDir returns null, both point at path.
     */
    private boolean mkDirs(@NonNull String path) {
        File files = getContext().getExternalFilesDir(null);
        String newPath = files != null ? files.getPath() : path;
        preferences.edit().putString("preffered.storage", newPath).apply();
        preferences.edit().putString("provider.storage", path).apply();

        // The non-short-circuit & makes every directory attempt run even after one fails, and the
        // result is true only if all ten succeed.
        return FilesUtils.mkdirsIfNotExists(newPath + "/logs/")
                & FilesUtils.mkdirsIfNotExists(path + "/update/")
                & FilesUtils.mkdirsIfNotExists(path + "/contents/")
                & FilesUtils.mkdirsIfNotExists(path + "/contents/videos/")
                & FilesUtils.mkdirsIfNotExists(path + "/contents/audios/")
                & FilesUtils.mkdirsIfNotExists(path + "/contents/images/")
                & FilesUtils.mkdirsIfNotExists(path + "/contents/widgets/")
                & FilesUtils.mkdirsIfNotExists(path + "/contents/vast/")
                & FilesUtils.mkdirsIfNotExists(path + "/contents/source/")
                & FilesUtils.mkdirsIfNotExists(newPath + "/playlists/");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final MainApplication app = MainApplication.getInstance();
        app.getAppComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_storages, container, false);

        TextView button = v.findViewById(R.id.send_button);
        button.setOnClickListener(view -> takeStorage());

        mRadioGroup = v.findViewById(R.id.radio_group_storage);

        Map<String, FilesUtils.StorageInfo> paths = FilesUtils.getExternalPaths(getActivity());

        mRadioGroup.removeAllViews();

        // i serves as each button's view id and as the count of storages listed.
        int i = 0;
        for (Map.Entry<String, FilesUtils.StorageInfo> pathInfo : paths.entrySet()) {
            RadioButton radioButton =
                    (RadioButton) LayoutInflater.from(getContext())
                            .inflate(R.layout.view_radiobutton, mRadioGroup, false);

            radioButton.setText(String.format(getString(R.string.storages_format),
                    pathInfo.getKey(),
                    getString(R.string.free_space),
                    FilesUtils.formatSize(getContext(), pathInfo.getValue().free, false)));
            radioButton.setId(i++);
            radioButton.setTag(pathInfo.getValue());
            // Every button is added checked; adding a checked RadioButton to a RadioGroup unchecks
            // the previous one, so the last storage listed ends up selected.
            radioButton.setChecked(true);

            mRadioGroup.addView(radioButton);
        }

        // With no storages listed, no selection is possible, so the host moves straight to PIN
        // input.
        if (i == 0) {
            ((ChooseStorageFragmentHost) getActivity()).onStorageChoose();
        }

        return v;
    }

    public void selectStorage() {
        // Uses Elvivik under primary external storage; the host is not notified and the mkDirs
        // result is not checked.
        String storagePath = Environment.getExternalStorageDirectory().getPath();
        Log.println(DEBUG, ChooseStorageFragment.class, storagePath + "/Elvivik");
        mkDirs(storagePath + "/Elvivik");
    }

    public void takeStorage() {
        // The checked button's tag is the StorageInfo set in onCreateView. The host is notified
        // only when every directory was created; otherwise the screen stays as it is.
        RadioButton button = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
        FilesUtils.StorageInfo storage = (FilesUtils.StorageInfo) button.getTag();

        Log.println(DEBUG, ChooseStorageFragment.class, storage.path + "/Elvivik");
        if (mkDirs(storage.path + "/Elvivik")) {
            ((ChooseStorageFragmentHost) getActivity()).onStorageChoose();
        }
    }

    interface ChooseStorageFragmentHost {
        void onStorageChoose();
    }
}
