package via.rider.infra.model;

/**
 * Names the caller (class and method) that sent a request, so a failure of that request can be
 * traced back to where it was triggered.
 */
public class RequestFailureInvestigation {

    private final Class<?> callerClass;
    private final String callerMethod;

    public RequestFailureInvestigation(Class<?> callerClass, String callerMethod) {
        this.callerClass = callerClass;
        this.callerMethod = callerMethod;
    }

    public Class<?> getCallerClass() {
        return callerClass;
    }

    public String getCallerMethod() {
        return callerMethod;
    }

    @Override
    public String toString() {
        return (callerClass != null ? callerClass.getSimpleName() : "null") + "." + callerMethod + "()";
    }
}
