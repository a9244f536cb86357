/*
 * Holds the documentation text for the session services as string constants, with HTML line breaks
 * inside the text.
 */
package valdator.api.session.apidocs.note;

public class SessionNotes {
    /**
     * States that a login returns a sessionId, that a token may replace username and password, and
     * that ten minutes of inactivity end the session.
     */
    public static final String LOGIN = "For the use of most of valdator api services, you need to be in a user context. "
            + "Therefore you need to login to get access permission. You can login with your username and password. "
            + "If your login is successful, a sessionId will be returned. This sessionId must be added as "
            + "parameter value of the parameter \"sesionId\" of most api services for user context mapping of the services."
            + "<br />"
            + "Instead of using a user name and password as login credentials, a token can be used. "
            + "A token can be added manually in metadb or created with the api service /session/token (POST). "
            + "<br />"
            + "After an inactivity of ten minutes (no using of any services) the system will terminate the session. "
            + "An easy way of revalidating a session is to execute this services after a "
            + "time period < 10 minutes. So the session will be refreshed.";

    public static final String LOGOUT = "Terminate the session.";

    /**
     * States that calls sharing a transactionId run in calling order when committed through DELETE
     * on /session/transaction/{id}, and roll back on timeout.
     */
    public static final String START_TRANSACTION = "Start a transaction. Returns a transactionId, that can be set as value of the \"transactionId\" parameter of api services. "
            + "All api services with the same transactionId will be executed in calling order, "
            + "when the transaction is commited through the api service /session/transaction/{id} (Delete). All api service calls, "
            + "where the transactionId is set as parameter value, will be rolled back, when a transaction timed out.";
    /**
     * States that calls roll back when "rollback" is true or the transaction timed out, and are
     * committed otherwise.
     */
    public static final String END_TRANSACTION = "Commit or rollback all api service calls, where this "
            + "transaction id was set as value of the \"transactionId\" parameter. Api service calls will be "
            + "rollbacked, when parameter \"rollback\" is set to true or the transaction is timed out.";

    /**
     * States that an administrator creates tokens and uses "doAs" to choose whose access
     * permissions a token's user receives.
     */
    public static final String CREATE_TOKEN = "An administrator can generate tokens. With the value of parameter \"doAs\" the administrator "
                                              + "defines, which users access permission a user gets granted "
                                              + "when she use the token as login credential.";

}
