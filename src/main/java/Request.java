/**
 * Wraps one untyped object reference and has no behaviour of its own.
 */
public class Request {
	Object obj;
}
