/*
 * Prints a message with a level-named prefix. DEBUG, INFO and TRACE go to standard output, ERROR,
 * FATAL and WARN go to standard error, and OFF prints nothing.
 */
package pt.elsanor.ci.tracing;

public abstract class MessagePrinter {



    /**
     * A null level throws NullPointerException at the enum switch before anything prints.
     */
    public static void printMessageToStream(Level level, String message) {
        switch (level) {
            case DEBUG:
                System.out.println(new StringBuilder("DEBUG! ").append(message)
                    .toString());
                break;
            case ERROR:
                System.err.println(new StringBuilder("ERROR! ").append(message)
                    .toString());
                break;
            case FATAL:
                System.err.println(new StringBuilder("FATAL! ").append(message)
                    .toString());
                break;
            case INFO:
                System.out.println(new StringBuilder("INFO! ").append(message)
                    .toString());
                break;
            case OFF:
                break;
            case TRACE:
                System.out.println(new StringBuilder("TRACE! ").append(message)
                    .toString());
                break;
            case WARN:
                System.err.println(new StringBuilder("WARN! ").append(message)
                    .toString());
                break;
            // Of the current constants only ALL reaches this branch, giving "DEFAULT! " plus the
            // message on standard output.
            default:
                System.out.println(new StringBuilder("DEFAULT! ").append(message)
                    .toString());
                break;
        }
    }

}
