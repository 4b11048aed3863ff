package http;

/**
 * Interface for the getEscapedJsonValue method
 * 
 * 
 */
public interface JsonValueInterface {

	public byte[] getEscapedJsonValue();

}
