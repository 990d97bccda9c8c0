/*
 * Defines a checked exception for compression calls, since it extends Throwable directly, with an
 * optional message.
 */
package com.solvovel.util.compress.common;

/**
 * Compress Exception for compress related invocations
 */
public class CompressException extends Throwable
{
	private static final long serialVersionUID = 280795586189404944L;

	public CompressException()
	{
		super();
	}
	
	/**
	 * The message goes to Throwable and is returned by getMessage.
	 */
	public CompressException(String message)
	{
		super(message);
	}

}
