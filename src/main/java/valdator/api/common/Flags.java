/*
 * Holds three process-wide switches for invocation logging, exception logging and HTTP
 * authentication in static fields with static accessors; each starts false, and the class cannot
 * be instantiated.
 */
package valdator.api.common;

public final class Flags {
    private static boolean logInvocations;
    private static boolean logExceptions;
    private static boolean httpAuth;

    private Flags() {
    }

    public static void setLogInvocations(boolean logInvocations) {
        Flags.logInvocations = logInvocations;
    }

    public static boolean isLogInvocations() {
        return logInvocations;
    }

    public static void setLogExceptions(boolean logExceptions) {
        Flags.logExceptions = logExceptions;
    }

    public static boolean isLogExceptions() {
        return logExceptions;
    }

    public static void setHttpAuth(boolean httpAuth) {
        Flags.httpAuth = httpAuth;
    }

    public static boolean isHttpAuth() {
        return httpAuth;
    }
}
