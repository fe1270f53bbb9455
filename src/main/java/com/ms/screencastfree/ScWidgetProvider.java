/*
 * Draws the start/stop widget from two static fields that hold the last broadcast server and
 * recording states. onReceive updates those fields from the two custom state broadcasts and then
 * redraws every placed instance of this provider. updateWidget picks the image set from each
 * widget's stored style and binds a tap to a RecService intent whose action follows the current
 * state. WidgetConfigClickListener also calls updateWidget directly once a style is chosen.
 */
package com.ms.screencastfree;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

public class ScWidgetProvider extends AppWidgetProvider {
    
    /**
     * Static fields live only as long as the process, so a fresh process starts assuming the
     * server runs and with no recording state.
     */
    private static boolean serverRunning = true;
    /**
     * Empty until a recording broadcast arrives; the drawing code treats it like any
     * non-"Recording" value.
     */
    private static String lastRecordingState = "";
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

         // Read once and passed to every widget's update.
         SharedPreferences prefs = context.getSharedPreferences("ScPrefs", Context.MODE_PRIVATE);
         
        for(int k = 0; k < appWidgetIds.length; k++) {
            updateWidget(context, appWidgetManager, appWidgetIds[k], prefs);
        }
        
    }
    
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, SharedPreferences preferences) {
        
        int record = R.drawable.recordbutton;
        int start = R.drawable.startbutton;
        int off = R.drawable.widgetoff;
        
        // The key is per widget, e.g. widget 42 reads "widgetConfig42"; a missing key gives 2.
        // Style 1 switches to the _dark drawables, and any other value keeps the defaults.
        int style = (preferences.getInt("widgetConfig"+appWidgetId, 2));
        
        switch(style) {
            case 1:
                record = R.drawable.recordbutton_dark;
                start = R.drawable.startbutton_dark;
                off = R.drawable.widgetoff_dark;
                break;
            default:
                break;
        }
        
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
        
        Intent startStopIntent = new Intent(context, RecService.class);
        // Three cases: server up and recording shows the record image with action "5"; server up
        // otherwise shows the start image with action "4"; server down shows the off image with an
        // empty intent.
        if(serverRunning) {
            if(lastRecordingState.equals("Recording")) {
                startStopIntent.setAction(String.valueOf(5));
                views.setImageViewResource(R.id.widget_startStop, record);
            } else {
                startStopIntent.setAction(String.valueOf(4));
                views.setImageViewResource(R.id.widget_startStop, start);
            }
        } else {
            startStopIntent = new Intent();
            views.setImageViewResource(R.id.widget_startStop, off);
        }
        
        // The same tap target is rebuilt on every update; FLAG_UPDATE_CURRENT lets a matching
        // existing pending intent be reused with its extras replaced.
        views.setOnClickPendingIntent(R.id.widget_container, PendingIntent.getService(context, 0, startStopIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        
        appWidgetManager.updateAppWidget(appWidgetId, views);
        
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches standard widget broadcasts first, so a normal update reaches
        // onUpdate there and then once more through the redraw at the end.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, ScWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        
        // Any other action leaves both state fields unchanged but still falls through to the full
        // redraw.
        if(intent.getAction().equals("com.ms.screencast.updaterecstate")) {
            if(intent.getExtras().getBoolean("RECORDING")) {
                lastRecordingState = "Recording";
            } else {
                lastRecordingState = "Not Recording";
            }
        } else if(intent.getAction().equals("com.ms.screencast.updateserverstate")) {
            
            if(intent.getExtras().getBoolean("SERVER")) {
                serverRunning = true;
            } else {
                serverRunning = false;
            }
            
        }
        
        // Redraws every placed instance of this provider, not only the ids carried by the
        // broadcast.
        onUpdate(context, appWidgetManager, appWidgetIds);
    }
    
}
