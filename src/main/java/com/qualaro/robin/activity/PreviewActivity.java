/*
 * Lets the user enter an app id, kept in the private "MyPrefs" preferences under "APP_ID", and
 * then restarts the app from the splash screen with that id. The stored id pre-fills the field.
 * Submitting sets AppConfig.appId before the restart, so the config fetch that follows uses the
 * new id.
 */
package com.qualaro.robin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.apptuse.app73923643.R;
import com.qualaro.core.AppConfig;
import com.qualaro.utils.ActivityHelper;

public class PreviewActivity extends AppCompatActivity {

    EditText appIdEdit;
    Button submitButton;
    String appId;
    /**
     * Editor taken once in onCreate and reused on every submit.
     */
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        appIdEdit=findViewById(R.id.application_id);
        submitButton=findViewById(R.id.submit_appid);
        SharedPreferences prefs=getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefsEditor=prefs.edit();
        appIdEdit.setText(prefs.getString("APP_ID", ""));
        ActivityHelper.setStatusBarColor(PreviewActivity.this,getResources().getColor(R.color.preview_toolbar_color));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(appIdEdit.getText()!=null) {
                    appId=appIdEdit.getText().toString();
                    AppConfig.appId=appId;
                    prefsEditor.putString("APP_ID",appId);
                    // commit writes synchronously, so the id is stored before the new task starts.
                    prefsEditor.commit();
                   Intent intent=new Intent(PreviewActivity.this,SplashScreenActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // preview=false stops SplashScreenActivity from sending the user straight back
                    // to this form; the flags replace this screen's task without an animation.
                    intent.putExtra("preview",false);
                    startActivity(intent);
                }
            }
        });


    }
}
