package talbevan.com.util.purchased;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call getResult().
 */
public class IabException extends Exception
{
    /**
     * Set once in the constructor chain and never null in practice, since super() already
     * dereferences the result.
     */
    IabResult mResult;


    public IabException(final IabResult result)
    {
        this(result, null);
    }
    public IabException(final int response, final String message)
    {
        this(new IabResult(response, message));
    }
    /**
     * Every other constructor funnels here; the exception message is the result's message, so a
     * null result fails here.
     */
    public IabException(final IabResult result, final Exception cause)
    {
        super(result.getMessage(), cause);
        mResult = result;
    }
    public IabException(final int response, final String message, final Exception cause)
    {
        this(new IabResult(response, message), cause);
    }


    /** Returns the IAB Result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
}
