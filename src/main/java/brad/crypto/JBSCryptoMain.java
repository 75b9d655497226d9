package brad.crypto;

/**
 * Simple AES encryption utility that encrypts or decrypts data read from the console
 * or a file and writes the result to the console or a file.
 *
 * First 16 bytes of iv (Initialization Vector) are written to the file in the clear too
 * which is normal. The resulting data in the outgoing file will be iv + encryptedData.
 */
public class JBSCryptoMain {

    public static void main(String[] args) {

        // Expects mode, source, input and destination, plus a destination file that is required
        // only when the destination is -f.
        if (args.length < 4 || args.length > 5) {
            Logger.Log("\nIncorrect number of parameters " + args.length + ".\n");
            System.exit(1);
        }

        // The flags are lowercased so that -E matches -e. The input keeps its case because it is a
        // path or a message.
        String mode = args[0].toLowerCase();
        String source = args[1].toLowerCase();
        String inData = args[2];
        String destination = args[3].toLowerCase();
        String destFile = null;

        // This call exits on any unknown flag, so each ternary below only needs to test one value.
        checkParams(mode, source, destination, args);

        EncryptionHelper.Mode cryptMode = mode.equals("-e") ? EncryptionHelper.Mode.ENCRYPTION :
                EncryptionHelper.Mode.DECRYPTION;

        EncryptionHelper.Source src = source.equals("-f") ? EncryptionHelper.Source.FILE :
                EncryptionHelper.Source.CONSOLE;

        EncryptionHelper.Source dest = destination.equals("-f") ? EncryptionHelper.Source.FILE :
                EncryptionHelper.Source.CONSOLE;

        // A missing fifth argument with -f is caught as an index exception. A fifth argument given
        // with -c is ignored.
        try {
            destFile = dest == EncryptionHelper.Source.FILE ? args[4] : null;
        }
        catch (ArrayIndexOutOfBoundsException e) {
            Logger.Log("\nYou forgot to include a destination file.\n");
            System.exit(1);
        }

        if (cryptMode == EncryptionHelper.Mode.ENCRYPTION)
            EncryptionDigest.Encrypt.start(src, inData, dest, destFile);
        else
            EncryptionDigest.Decrypt.start(src, inData, dest, destFile);
    }

    private static void checkParams(String mode,
                                    String source,
                                    String destination,
                                    String[] args) {

        if (!(mode.equals("-e") || mode.equals("-d"))) {
            Logger.Log("Incorrect encrypt/decrypt flag " + mode);
            System.err.print(printArgs(args));
            System.exit(1);
        }

        if (!(source.equals("-c") || source.equals("-f"))) {
            Logger.Log("Incorrect from console/file flag " + source);
            System.err.print(printArgs(args));
            System.exit(1);
        }

        if (!(destination.equals("-c") || destination.equals("-f"))) {
            Logger.Log("Incorrect to console/file flag " + destination);
            System.err.print(printArgs(args));
            System.exit(1);
        }
    }

    private static String printArgs(String[] args) {

        StringBuilder sb = new StringBuilder();

        int i=0;
        for (String arg : args) {
            sb.append("Arg ").append(i++).append(" = ").append(arg);
        }

        return sb.toString();
    }
}
