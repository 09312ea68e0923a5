/*
 * Runs a scripted session as one JUnit test. It starts the app through AppDriver and prints the
 * first report. It then reads the script file named by the lines property one line at a time,
 * skipping blank and # lines. Each line is applied with step, and the report after it is printed.
 */
package com.evlerel.wormobile;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The app's start (README): the SDK server stand-in, then MainActivity under Robolectric, then one line at
 * a time from the file named by -Dlines: a page message ({"cmd":..,"data":..} through "pfCmd"),
 * "on <interface> <message>", "tap <id, shown text or picture name>", "type <id> <text>", "back", "away" (leave the app and come back) or "wait <ms>". After
 * each line it prints what the page received, toasts, what is in front and the texts it shows.
 */
public class AppStart extends AppTest {

    @Test
    public void run() throws Exception {
        AppDriver app = AppDriver.start();
        System.out.println("> (start)\n" + app.report());
        String file = System.getProperty("lines");
        // Without a script file the test ends right after the start report.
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
    }

    private static void step(AppDriver app, String line) {
        // For tap, everything after the first space stays one word, so shown texts with spaces
        // still match. Other lines split into at most three parts, so "type name John Smith" gives
        // type, name and "John Smith".
        String[] words = line.split(" ", line.startsWith("tap ") ? 2 : 3);
        // A line starting with a brace is sent as a page message, whatever its words are.
        if (line.startsWith("{")) {
            app.page(line);
        } else if (words[0].equals("on")) {
            app.pageOn(words[1], words.length > 2 ? words[2] : "");
        } else if (words[0].equals("tap")) {
            // The one-second pause also lets delayed work such as animations or timers run before
            // the tap lands.
            app.later(1000); // a person takes a moment before each tap
            app.tap(words[1]);
        } else if (words[0].equals("type")) {
            app.type(words[1], words.length > 2 ? words[2] : "");
        } else if (words[0].equals("back")) {
            app.later(1000);
            app.back();
        } else if (words[0].equals("away")) {
            app.away();
        } else if (words[0].equals("wait")) {
            // The number is milliseconds; for example, wait 2500 advances the clock in steps of
            // 1000, 1000 and 500.
            app.later(Long.parseLong(words[1]));
        } else {
            // An unknown line is printed and skipped, and the report after it still runs.
            System.out.println("unknown line: " + line);
        }
    }
}
