/*
 * Sets up the registration screen: onCreate binds the name, phone and token fields to public
 * fields and hands the register button to an ActionClickListener with this activity and code 12.
 */
package com.melvovex.studybox.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.listeners.ActionClickListener;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Public and assigned only in onCreate, so these are null until that has run.
     */
    public EditText nameInput;
    public EditText phoneInput;
    public EditText tokenInput;
    public ProgressDialog progressDialog;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_register);

        nameInput = findViewById(R.id.et_name);
        phoneInput = findViewById(R.id.et_phone);
        tokenInput = findViewById(R.id.et_token);
        Button registerButton = findViewById(R.id.btn_register);

        registerButton.setOnClickListener(new ActionClickListener(this, 12));
    }

}
