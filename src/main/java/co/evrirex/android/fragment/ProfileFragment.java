/*
 * Loads the stored name and picture URI from the default preferences into the form, and lets the
 * user pick a new picture through the system content chooser. A picked picture is shown at once
 * and its URI is kept in the fragment, but only the "newImage" flag is written to preferences.
 * getUserName and getProfileImageUri expose the current values.
 * MainSunshineActivityFragment.updateUserWithId writes the displayName and pictureURL keys read
 * here.
 */
package co.evrirex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import co.evrirex.android.R;

/**
 * The profile page: the user's name and picture. A newly picked picture sets the "newImage"
 * preference, which tells MainSunshineActivity to hand name and picture to the dashboard.
 */
public class ProfileFragment extends Fragment {

    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    SharedPreferences prefs;
    EditText editProfileName;
    ImageView imageProfilePicture;
    private String profileImageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        // updateUserInfo uses prefs and the two views set here, so it must not be called before
        // onCreateView has run.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        editProfileName = (EditText) v.findViewById(R.id.editProfileName);
        imageProfilePicture = (ImageView) v.findViewById(R.id.imageProfilePicture);
        Button changePicture = (Button) v.findViewById(R.id.buttonProfileChangePicture);
        changePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                // The chooser is started through the fragment, so the result arrives in this
                // fragment's onActivityResult with REQUEST_CODE_PICK_IMAGE.
                startActivityForResult(Intent.createChooser(pick, "Choose a picture"), REQUEST_CODE_PICK_IMAGE);
            }
        });
        updateUserInfo();
        return v;
    }

    /**
     * Shows the stored name and picture.
     */
    public void updateUserInfo() {
        editProfileName.setText(prefs.getString("displayName", ""));
        profileImageUri = prefs.getString("pictureURL", "");
        // An empty stored URI leaves the picture view as the layout set it.
        if (!profileImageUri.isEmpty()) {
            imageProfilePicture.setImageURI(Uri.parse(profileImageUri));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no URI, changes nothing.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            profileImageUri = data.getData().toString();
            imageProfilePicture.setImageURI(data.getData());
            // Only the flag is stored. The new URI is kept only in profileImageUri and is read
            // through getProfileImageUri.
            prefs.edit().putBoolean("newImage", true).commit();
        }
    }

    public String getUserName() {
        return editProfileName.getText().toString();
    }

    /**
     * Before any pick this holds the stored pictureURL, which may be empty; after a pick it holds
     * the picked content URI.
     */
    public String getProfileImageUri() {
        return profileImageUri;
    }
}
