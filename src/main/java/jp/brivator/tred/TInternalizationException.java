package jp.brivator.tred;

/**
 * This exception is thrown when reading file data.
 */
public class TInternalizationException extends Exception
{
  //----------<< Public Interfaces >>

  /**
	* Creates an instance.
	*/
  public TInternalizationException() { super(); }



  /**
	* Creates an instance with specified message.
	*/
  public TInternalizationException(String str) { super(str); }
}
