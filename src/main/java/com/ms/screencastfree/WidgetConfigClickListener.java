/*
 * Finishes widget setup when a style image is tapped: it maps the tapped view to style 1 or 2,
 * stores it under the per-widget key, redraws the widget through ScWidgetProvider.updateWidget and
 * returns RESULT_OK with the widget id.
 */
package com.ms.screencastfree;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class WidgetConfigClickListener implements View.OnClickListener {

    private ScWidgetConfig configActivity;
    
    WidgetConfigClickListener(ScWidgetConfig configActivity) {
        this.configActivity = configActivity;
    }
    
    @Override
    public final void onClick(View v) {
        Context baseContext = configActivity.getBaseContext();
        // A view that matches neither button keeps the current selectedStyle, which is 2 unless it
        // was changed.
        if(v.equals(configActivity.styleOneButton)) {
            configActivity.selectedStyle = 1;
        } else if(v.equals(configActivity.styleTwoButton)) {
            configActivity.selectedStyle = 2;
        }
        
        configActivity.preferencesEditor.putInt("widgetConfig"+configActivity.appWidgetId, configActivity.selectedStyle);
        // commit is synchronous, so updateWidget below reads the new style from the same
        // preferences.
        configActivity.preferencesEditor.commit();
        
        ScWidgetProvider.updateWidget(baseContext, AppWidgetManager.getInstance(baseContext), configActivity.appWidgetId, configActivity.preferences);
        
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, configActivity.appWidgetId);
        // The host reads the widget id from the result extras; RESULT_OK here replaces the
        // canceled result set in onCreate.
        configActivity.setResult(Activity.RESULT_OK, resultValue);
        configActivity.finish();
    }

}
