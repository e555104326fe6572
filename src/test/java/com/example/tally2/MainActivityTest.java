package com.example.tally2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.scan.ScanChannelHandler;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void joinsFiveChannelsThatAnswerUnknownMethodsAsNotImplemented() throws Exception {
        StartApp app = new StartApp();
        app.launch();
        for (String channel : List.of("snapstat/scan_processing", "snapstat/backup", "snapstat/files",
                "snapstat/document_scanner", "snapstat/media_store")) {
            assertTrue(app.activity.flutterEngine.dartExecutor.binaryMessenger.handlers.get(channel)
                    instanceof ScanChannelHandler);
            assertEquals(List.of("not implemented"), app.run(channel + " unknownMethod"));
        }
    }
}
