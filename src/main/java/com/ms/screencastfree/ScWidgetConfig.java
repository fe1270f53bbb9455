/*
 * Configuration screen for a newly placed home-screen widget: it reads the widget id from the
 * launching intent, shows two style images and leaves the choice to WidgetConfigClickListener,
 * which stores the style, redraws the widget and returns RESULT_OK.
 */
package com.ms.screencastfree;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class ScWidgetConfig extends Activity {
    
    /**
     * Private "ScPrefs" store that ScWidgetProvider also reads for each widget's style key.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    
    ImageView styleOneButton;
    ImageView styleTwoButton;
    
    /**
     * Stays invalid unless the launching intent carries the widget id extra.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Default 2 matches the style ScWidgetProvider uses when no key is stored for a widget.
     */
    int selectedStyle = 2;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        // The Intent should have an AppWidgetId. If not, fail.
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widgetconfiglayout);
        
        // Set first so that any exit before a style is chosen reports cancellation to the widget
        // host.
        setResult(RESULT_CANCELED);
        
        preferences = getSharedPreferences("ScPrefs", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if(extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        if(appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        
        styleOneButton = (ImageView) findViewById(R.id.button_one);
        styleTwoButton = (ImageView) findViewById(R.id.button_two);
        
        styleOneButton.setOnClickListener(buttonClickListener);
        styleTwoButton.setOnClickListener(buttonClickListener);
        
    }
    
    /**
     * A field initialiser runs at construction, before onCreate, so the listener exists when the
     * buttons are wired.
     */
    private View.OnClickListener buttonClickListener = new WidgetConfigClickListener(this);
    
}
