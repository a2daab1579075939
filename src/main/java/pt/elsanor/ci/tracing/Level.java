/*
 * Output levels; MessagePrinter gives each a stream and prefix, or none.
 */
package pt.elsanor.ci.tracing;

public enum Level {
    ALL,
    DEBUG,
    ERROR,
    FATAL,
    INFO,
    OFF,
    TRACE,
    WARN;
}
