/**
 * Holder for a real value with validity, error text and done flags.
 */
public class REAL {
    double realvalue;
    boolean valid = false;
    String errmessage;
    boolean done = false;
}
