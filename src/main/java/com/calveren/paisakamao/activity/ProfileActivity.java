package com.calveren.paisakamao.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calveren.paisakamao.R;
import com.calveren.paisakamao.api.ApiPaisaKamao;
import com.calveren.paisakamao.api.ApiService;
import com.calveren.paisakamao.helper.AppConstant;
import com.calveren.paisakamao.helper.Function;
import com.calveren.paisakamao.helper.PicModeSelectDialogFragment;
import com.calveren.paisakamao.helper.Preferences;
import com.calveren.paisakamao.helper.ProgressDialogManager;
import com.calveren.paisakamao.model.UserModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the signed-in user's full name, password and photo. Each success is stored in Preferences,
 * where the other screens read the name, password and photo path.
 */
public class ProfileActivity extends AppCompatActivity {

    private static final String TAG = ProfileActivity.class.getName();
    private static final int REQUEST_CODE_CAMERA = 101;
    private static final int REQUEST_CODE_GALLERY = 102;
    /** The length that R.string.minimum_password_length names. */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private ApiService api;
    private Preferences pref;
    private ProgressDialogManager progressDialogManager;
    private ImageView photoIv;
    private EditText nameEdt, oldPasswordEdt, newPasswordEdt, confirmPasswordEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_profile);
        boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(!isNightMode);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        api = ApiPaisaKamao.getApiService();
        pref = Preferences.getInstance(this);
        progressDialogManager = new ProgressDialogManager(getSupportFragmentManager());
        initToolbar();
        initView();
        initListener();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());
        }
    }

    private void initView() {
        photoIv = findViewById(R.id.photoIv);
        nameEdt = findViewById(R.id.nameEdt);
        oldPasswordEdt = findViewById(R.id.oldPasswordEdt);
        newPasswordEdt = findViewById(R.id.newPasswordEdt);
        confirmPasswordEdt = findViewById(R.id.confirmPasswordEdt);
        nameEdt.setText(pref.getString(Preferences.KEY_FULL_NAME));
        loadPhoto();
    }

    private void initListener() {
        photoIv.setOnClickListener(v -> {
            PicModeSelectDialogFragment dialog = new PicModeSelectDialogFragment();
            dialog.setIPicModeSelectListener(this::onPicModeSelected);
            dialog.show(getSupportFragmentManager(), "PicModeSelectDialogFragment");
        });
        Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(v -> updateName());
        Button updateButton = findViewById(R.id.updateButton);
        updateButton.setOnClickListener(v -> updatePassword());
    }

    private void loadPhoto() {
        Glide.with(this)
                .load(AppConstant.BASE_URL + pref.getString(Preferences.KEY_PROFILE_PHOTO))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_profile_placeholder)
                        .error(R.drawable.ic_profile_placeholder))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .into(photoIv);
    }

    private void updateName() {
        String name = nameEdt.getText().toString().trim();
        if (name.isEmpty()) {
            Function.showToast(this, getString(R.string.all_fields_mandatory));
            return;
        }
        send(api.updateUserName(AppConstant.PURCHASE_KEY, pref.getString(Preferences.KEY_USER_ID), name),
                user -> pref.setString(Preferences.KEY_FULL_NAME, user.getFull_name()));
    }

    private void updatePassword() {
        String oldPassword = oldPasswordEdt.getText().toString().trim();
        String newPassword = newPasswordEdt.getText().toString().trim();
        String confirmPassword = confirmPasswordEdt.getText().toString().trim();
        if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
            Function.showToast(this, getString(R.string.all_fields_mandatory));
        } else if (!oldPassword.equals(pref.getString(Preferences.KEY_PASSWORD))) {
            Function.showToast(this, getString(R.string.invalid_curr_password));
        } else if (newPassword.length() < MIN_PASSWORD_LENGTH) {
            Function.showToast(this, getString(R.string.minimum_password_length));
        } else if (!newPassword.equals(confirmPassword)) {
            Function.showToast(this, getString(R.string.password_mismatch));
        } else {
            send(api.updateUserPassword(AppConstant.PURCHASE_KEY, pref.getString(Preferences.KEY_USER_ID), newPassword), user -> {
                pref.setString(Preferences.KEY_PASSWORD, newPassword);
                oldPasswordEdt.setText("");
                newPasswordEdt.setText("");
                confirmPasswordEdt.setText("");
            });
        }
    }

    private void onPicModeSelected(String mode) {
        Intent intent = AppConstant.PicModes.CAMERA.equals(mode)
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        try {
            startActivityForResult(intent, AppConstant.PicModes.CAMERA.equals(mode) ? REQUEST_CODE_CAMERA : REQUEST_CODE_GALLERY);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "Error: " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_CAMERA && requestCode != REQUEST_CODE_GALLERY) return;
        byte[] image = null;
        if (resultCode == RESULT_OK && data != null) {
            image = requestCode == REQUEST_CODE_CAMERA ? cameraImage(data) : galleryImage(data.getData());
        }
        if (image == null || image.length == 0) {
            Function.showToast(this, getString(R.string.no_image_selected));
            return;
        }
        send(api.updateUserPhoto(AppConstant.PURCHASE_KEY, pref.getString(Preferences.KEY_USER_ID),
                Base64.encodeToString(image, Base64.DEFAULT)), user -> {
            pref.setString(Preferences.KEY_PROFILE_PHOTO, user.getProfile_img());
            loadPhoto();
        });
    }

    /** The camera hands back a small bitmap under "data", sent as JPEG. */
    private byte[] cameraImage(Intent data) {
        Bundle extras = data.getExtras();
        Bitmap bitmap = extras == null ? null : (Bitmap) extras.get("data");
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private byte[] galleryImage(Uri uri) {
        if (uri == null) return null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.d(TAG, "Error: " + e.getMessage());
            return null;
        }
    }

    private interface OnUpdated {
        void onUpdated(UserModel.Result user);
    }

    /** Sends one update; on success stores what it changed and shows the server's message. */
    private void send(Call<UserModel> call, OnUpdated onUpdated) {
        if (!Function.checkNetworkConnection(this)) {
            Function.showToast(this, getString(R.string.no_internet));
            return;
        }
        progressDialogManager.showProgressDialog();
        call.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response) {
                progressDialogManager.hideProgressDialog();
                if (!response.isSuccessful() || response.body() == null
                        || response.body().getResult() == null || response.body().getResult().isEmpty()) {
                    Function.showToast(ProfileActivity.this, getString(R.string.error_occurred));
                    return;
                }
                UserModel.Result user = response.body().getResult().get(0);
                if (user.getSuccess() == 1) {
                    onUpdated.onUpdated(user);
                }
                Function.showToast(ProfileActivity.this, user.getMsg());
            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t) {
                progressDialogManager.hideProgressDialog();
                Log.d(TAG, "Error: " + t.getMessage());
                Function.showToast(ProfileActivity.this, getString(R.string.network_error));
            }
        });
    }
}
