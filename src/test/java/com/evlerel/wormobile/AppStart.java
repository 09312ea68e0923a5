package com.evlerel.wormobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;

import sdkserver.SdkServer;

/**
 * The app's start (README): the SDK server stand-in, then MainActivity under Robolectric, then one line at
 * a time from the file named by -Dlines: a page message ({"cmd":..,"data":..} through "pfCmd"),
 * "on <interface> <message>", "tap <id or shown text>", "type <id> <text>", "back" or "wait <ms>". After each line it
 * prints what the page received, toasts, and what is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        SdkServer.start();
        try {
            AppDriver app = AppDriver.start();
            System.out.println("> (start)\n" + app.report());
            String file = System.getProperty("lines");
            if (file == null || file.isEmpty()) return;
            try (BufferedReader lines = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = lines.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    step(app, line);
                    System.out.println("> " + line + "\n" + app.report());
                }
            }
        } finally {
            SdkServer.stop();
        }
    }

    private static void step(AppDriver app, String line) {
        String[] words = line.split(" ", line.startsWith("tap ") ? 2 : 3);
        if (line.startsWith("{")) {
            app.page(line);
        } else if (words[0].equals("on")) {
            app.pageOn(words[1], words.length > 2 ? words[2] : "");
        } else if (words[0].equals("tap")) {
            app.tap(words[1]);
        } else if (words[0].equals("type")) {
            app.type(words[1], words.length > 2 ? words[2] : "");
        } else if (words[0].equals("back")) {
            app.back();
        } else if (words[0].equals("wait")) {
            app.later(Long.parseLong(words[1]));
        } else {
            System.out.println("unknown line: " + line);
        }
    }
}
