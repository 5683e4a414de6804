package ca.syberia.util;

import java.io.IOException;

/**
 * Thrown when data read from a buffer, a file or a link does not have the expected form.
 */
public class InvalidInputException extends IOException
{
	public InvalidInputException(String message) {
		super(message);
	}
}
