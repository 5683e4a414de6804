package ca.syberia.naqs.config;

/**
 * Marks a serial stream that uses the ascii format.
 */
public interface AsciiSerialStream {
}
