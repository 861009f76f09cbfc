/*
 * The device stand-in's console (not a test: its name does not end in Test): starts the app as
 * the launcher does, then reads commands from standard input and answers on standard output,
 * through Phone. Run by stubs/run.
 */
package oadevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    @Test
    public void run() throws Exception {
        // The app's own prints go to standard error; standard output carries the answers.
        PrintStream console = System.out;
        System.setOut(System.err);
        Phone phone = new Phone();
        console.print(phone.launch());
        console.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            try {
                console.print(phone.exec(line));
            } catch (RuntimeException e) {
                e.printStackTrace();
                console.println("error: " + e);
            }
            console.println("ok");
            console.flush();
        }
    }
}
