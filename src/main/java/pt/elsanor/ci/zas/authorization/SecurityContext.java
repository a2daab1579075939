/*
 * Keeps one principal per thread in a static InheritableThreadLocal, so a new thread starts with
 * the principal its creating thread had at that moment; the getter returns null when none was set.
 */
package pt.elsanor.ci.zas.authorization;

/**
 * Holds principal information
 */
public class SecurityContext {

    private static InheritableThreadLocal principalPerThread = new InheritableThreadLocal();

    private SecurityContext () {
    }

    /**
     * The cast to the caller's chosen type is unchecked, so a mismatch shows up as
     * ClassCastException where the result is used.
     */
    public static <CurrentPrincipal> CurrentPrincipal getCurrentPrincipal() {
        return (CurrentPrincipal) principalPerThread.get();
    }

    public static <CurrentPrincipal> void setCurrentPrincipal(CurrentPrincipal currentPrincipal) {
        principalPerThread.set(currentPrincipal);
    }
}
