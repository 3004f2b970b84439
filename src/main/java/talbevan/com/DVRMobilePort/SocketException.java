/*
 * A checked error that carries a text message; it extends Throwable directly, so catch (Exception)
 * blocks do not catch it.
 */
package talbevan.com.DVRMobilePort;

public class SocketException extends Throwable {
    private static final long serialVersionUID = -6550979006891410512L;
    private String message;

    public SocketException(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
