package com.velrinia;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** What code prints to System.out, for the jobs whose result is printed. */
public final class ConsoleOutput {

    private ConsoleOutput() {
    }

    public static String of(Runnable run) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush, so every println reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            run.run();
        } finally {
            // Restored even when the job throws, so later tests print to the console again.
            System.setOut(console);
        }
        return out.toString();
    }
}
