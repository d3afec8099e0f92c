package ir.teldaren.obd.exceptions;

/**
 * A reply that carries an adapter error. Unchecked: ObdCommand.checkForErrors throws it from calls
 * that declare nothing. A reply is this error when it contains the message, spaces and case aside.
 */
public class ResponseException extends RuntimeException {

    private final String message;
    private String command;

    public ResponseException(String message) {
        super(message);
        this.message = message;
    }

    private static String clean(String s) {
        return s == null ? "" : s.replaceAll("\\s", "").toUpperCase();
    }

    public boolean isError(String response) {
        String m = clean(message);
        return !m.isEmpty() && clean(response).contains(m);
    }

    public void setCommand(String command) {
        this.command = command;
    }

    @Override
    public String getMessage() {
        return "Error running " + command + ", response: " + message;
    }
}
