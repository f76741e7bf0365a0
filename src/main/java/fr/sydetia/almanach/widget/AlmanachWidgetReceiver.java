/*
 * Broadcast receiver for the widget. It supplies the AlmanachWidget that renders it and the
 * "almanach_info" kind, the same string as AlmanachWidget.KIND.
 */
package fr.sydetia.almanach.widget;

import androidx.glance.appwidget.GlanceAppWidget;

import fr.sydetia.arcanes.widgetkit.InfoWidgetReceiver;

public final class AlmanachWidgetReceiver extends InfoWidgetReceiver {
    public static final int $stable = InfoWidgetReceiver.$stable | GlanceAppWidget.$stable;
    private final GlanceAppWidget glanceAppWidget = new AlmanachWidget();
    private final String kind = "almanach_info";

    @Override
    public String getKind() {
        return this.kind;
    }

    @Override
    public GlanceAppWidget getGlanceAppWidget() {
        return this.glanceAppWidget;
    }
}
