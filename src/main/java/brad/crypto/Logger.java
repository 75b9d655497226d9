package brad.crypto;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Simple logger class that simultaneously logs to console and a log file.
 */
public class Logger {

    final static String FILE_NAME = "encryption-log.log";

    /**
     * Prints to stdout and appends to the log file in the working directory. A failure writing the
     * file is ignored.
     */
    public static void Log(String message) {

        System.out.println(message);

        File file = new File(FILE_NAME);
        BufferedWriter bw = null;

        try {
            bw = new BufferedWriter(new FileWriter(file, true));
            // The extra newline leaves a blank line between entries.
            bw.write(message + "\n\n");
            bw.close();
        }
        catch (Exception ignored) {}

    }
}
