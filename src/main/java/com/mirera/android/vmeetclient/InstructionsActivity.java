/*
 * Shows the instructions layout and, through proceed, opens MainActivity.
 */
package com.mirera.android.vmeetclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class InstructionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instructions_activity);
    }

    /**
     * Starts MainActivity without calling finish, so this screen stays on the back stack beneath
     * it.
     */
    public void proceed(View view) {
        Intent proceedAfterInstructions = new Intent(this,MainActivity.class);
        startActivity(proceedAfterInstructions);
    }

}
