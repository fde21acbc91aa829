/*
 * Home-screen widget provider; the app only broadcasts its WIDGET_UPDATE action when a workout
 * state changes.
 */
package com.dalviza.activiy;

import android.appwidget.AppWidgetProvider;

public class WidgetProvider extends AppWidgetProvider {

    public static final String WIDGET_UPDATE = "com.dalviza.WIDGET_UPDATE";
}
