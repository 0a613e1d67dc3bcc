/*
 * Lets the signed-in user replace the password held in the shared Constants.user object. The
 * button handler checks, in order, that the old password matches the stored one, that both new
 * entries agree, and that the new password has at least six characters, and it shows a toast at
 * the first check that fails. On success it updates the in-memory user, persists it as JSON, shows
 * a progress dialog, asks FireBaseHelper to update the password and then leaves the screen.
 */
package com.quameria.activites;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.quameria.R;
import com.quameria.server.FireBaseHelper;
import com.quameria.utils.Constants;
import com.quameria.utils.ErrorLogger;

import io.fabric.sdk.android.Fabric;

public class ChangePasswordActivity extends AppCompatActivity {

    //View Objects
    private EditText et_old_pass,et_new_pass,et_new_pass_again;
    private Button btn_change_pass;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_change_password);
        initViews();

        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch keeps
            // that from stopping the screen.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.change_password);
        } catch (Exception ex) {
            if (Constants.isDebug)
                ErrorLogger.ErrorLog(ex, "onCreate", getLocalClassName(),
                        "Setting Action Bar Change Password");
            ex.printStackTrace();
        }

    }

    //Initialize the views
    private void initViews() {
        et_old_pass=findViewById(R.id.et_old_pass);
        et_new_pass=findViewById(R.id.et_new_pass);
        et_new_pass_again=findViewById(R.id.et_new_pass_again);
        btn_change_pass=findViewById(R.id.btn_change_pass);

        btn_change_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact and untrimmed, so leading or trailing spaces typed into
                // the old-password field count as characters.
                if (et_old_pass.getText().toString().equals(Constants.user.Password)) {
                    if (et_new_pass.getText().toString().equals(et_new_pass_again.getText().toString())) {

                        // This runs only after the two entries match; for example, entering
                        // 'abc12' twice fails here with five characters.
                        if (et_new_pass.getText().toString().length() < 6) {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_password),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The in-memory user and its saved JSON both take the new password
                            // before the remote update is requested.
                            Constants.user.Password = et_new_pass.getText().toString();
                            Constants.saveUserObject(ChangePasswordActivity.this, new Gson().toJson(Constants.user));
                            Constants.showDialog(ChangePasswordActivity.this,
                                    getString(R.string.pleaseWait), getString(R.string.saving),
                                    false);
                            // The application context outlives this activity, which onBackPressed
                            // finishes right after the request is made.
                            FireBaseHelper fireBaseHelper = new FireBaseHelper(getApplicationContext());
                            fireBaseHelper.UpdatePassword(Constants.user, true);
                            onBackPressed();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.pass_dont_match), Toast.LENGTH_SHORT)
                                .show();

                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.wrongPassold), Toast.LENGTH_SHORT)
                            .show();

                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }

}
