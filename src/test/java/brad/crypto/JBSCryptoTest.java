/*
 * Tests the command-line program and its JBSCrypto wrapper end to end: round trips through the
 * console and through files, the input checks that end the program, and wrapper output decrypted
 * on the command line. runMain captures stdout in this JVM for jobs that end normally.
 * assertInputCheck starts a child JVM in the per-test temp directory for checks that call
 * System.exit, then reads the child's merged output and the log file written there.
 */
package brad.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program's jobs: the command line in this JVM where it ends normally, in a
 * child JVM where it calls System.exit, and the JBSCrypto wrapper for callers.
 */
class JBSCryptoTest {

    @TempDir
    Path dir;

    private static String runMain(String... args) {

        // Keep the real stdout so the finally block can restore it even if main throws; otherwise
        // later tests would print into a stale buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();

        System.setOut(new PrintStream(captured, true));
        try {
            JBSCryptoMain.main(args);
        }
        finally {
            System.setOut(out);
        }
        // The captured text is returned untrimmed, so the decrypt assertions need main to print
        // exactly the plaintext.
        return captured.toString();
    }

    /**
     * Runs JBSCryptoMain in a child JVM inside dir, since the check calls System.exit, and
     * asserts its exit code and its message on the console and in the log, with no stack trace.
     */
    private void assertInputCheck(int exitCode, String message, String... args) throws Exception {

        // The classpath is the location holding the compiled main class, so the child JVM runs the
        // same code as this test.
        String classes = Paths.get(JBSCryptoMain.class.getProtectionDomain()
                .getCodeSource().getLocation().toURI()).toString();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();

        List<String> command = new ArrayList<>(List.of(java, "-cp", classes, "brad.crypto.JBSCryptoMain"));
        command.addAll(List.of(args));

        // Running inside dir makes relative names such as missing.txt and the log file resolve in
        // the temp directory, and merging stderr lets one read see every message.
        Process process = new ProcessBuilder(command).directory(dir.toFile())
                .redirectErrorStream(true).start();
        // Read all output before waitFor so a full pipe cannot stall the child.
        String output = new String(process.getInputStream().readAllBytes());

        assertEquals(exitCode, process.waitFor(), output);
        assertTrue(output.contains(message), output);
        assertFalse(output.contains("Exception"), output);
        assertTrue(Files.readString(dir.resolve(Logger.FILE_NAME)).contains(message));
    }

    @Test
    void consoleEncryptThenDecryptGivesTheTextBack() {

        String base64 = runMain("-e", "-c", "hello world", "-c");

        assertFalse(base64.contains("hello"));
        assertEquals("hello world", runMain("-d", "-c", base64, "-c"));
    }

    @Test
    void binaryFileSurvivesFileToFileEncryptAndDecrypt() throws Exception {

        byte[] original = new byte[1000];
        // The cast wraps i * 7 into a byte, so the data holds values that are not text and would
        // be damaged by any text conversion.
        for (int i = 0; i < original.length; i++)
            original[i] = (byte) (i * 7);
        Path a = dir.resolve("a");
        Path b = dir.resolve("b");
        Path c = dir.resolve("c");
        Files.write(a, original);

        runMain("-e", "-f", a.toString(), "-f", b.toString());
        runMain("-d", "-f", b.toString(), "-f", c.toString());

        // A 16-byte IV sits in front of the ciphertext, and 1000 bytes padded up to the next
        // 16-byte block give 1008.
        assertEquals(16 + 1008, Files.size(b));
        assertArrayEquals(original, Files.readAllBytes(c));
    }

    @Test
    void inputChecksLogTheirMessagesAndExit() throws Exception {

        assertInputCheck(1, "Incorrect number of parameters 3.", "-e", "-c", "hi");
        assertInputCheck(1, "Incorrect from console/file flag -x", "-e", "-x", "hi", "-c");
        assertInputCheck(1, "missing.txt", "-e", "-f", "missing.txt", "-c");
        assertInputCheck(1, "You forgot to include a destination file.", "-e", "-c", "hi", "-f");
        // This is valid Base64 of text that was never encrypted, so decoding succeeds and the
        // failure must come from decryption.
        assertInputCheck(1, "Could not decrypt the data", "-d", "-c",
                Base64.getEncoder().encodeToString("plain notes, never encrypted".getBytes()), "-c");
    }

    @Test
    void wrapperRoundTripsNonAsciiTextAndItsOutputDecryptsOnTheCommandLine() {

        JBSCrypto crypto = new JBSCrypto();
        String encrypted = crypto.encrypt("Grüße, world");

        assertEquals("Grüße, world", crypto.decrypt(encrypted));
        // The wrapper's string output must be the same form the command line accepts, and the
        // non-ASCII letters must survive both directions.
        assertEquals("Grüße, world", runMain("-d", "-c", encrypted, "-c"));
    }
}
