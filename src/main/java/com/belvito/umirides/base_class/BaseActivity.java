package com.belvito.umirides.base_class;

import androidx.appcompat.app.AppCompatActivity;

import org.jetbrains.annotations.NotNull;

/**
 * Base of every screen. Each screen names itself for the tap stream and analytics events it
 * records; Kotlin screens read the name as the property screenName.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @NotNull
    public abstract String getScreenName();
}
