// Stand-in for the vendor's InMobi ad SDK, which no registry serves: only the members the
// vendor classes carried in src/main/java call.
// It sends nothing: an event is only logged.
package com.inmobi.commons.core.telemetry;

import android.util.Log;

import java.util.Map;

public class TelemetryComponent {
    private static final TelemetryComponent sInstance = new TelemetryComponent();

    public static TelemetryComponent getInstance() {
        return sInstance;
    }

    public void submitEvent(String componentType, String eventType, Map<String, Object> payload) {
        Log.d("TelemetryComponent", componentType + "/" + eventType + " " + payload);
    }
}
