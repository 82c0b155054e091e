/*
 * Pairs an exception with handlers for announcement buttons and an optional id. Callers either
 * read the exception directly or map it through a resolver with resolveException.
 */
package via.rider.statemachine.viewaction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lib.viewmodel.ViewModelInterface;

import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.utils.ObjectUtils;

public class ActionErrorHolder
{
    private Exception exception;
    private Map<AnnouncementButtonAction, ButtonHandler> buttonActions;
    private final Long id;

    public ActionErrorHolder(Exception exception, Map<AnnouncementButtonAction, ButtonHandler> buttonActions, @Nullable Long id) {
        this.exception = exception;
        // A null map becomes an empty HashMap, so getButtonActions returns a map whenever the
        // holder was built through this constructor.
        this.buttonActions = buttonActions != null ? buttonActions : new HashMap<>();
        this.id = id;
    }

    /**
     * Gives the resolver's result only when the exception is an instance of type. Otherwise, or if
     * resolving throws anything, it gives defaultResults.
     */
    private Object resolveIfInstance(Class type, ViewModelInterface.ExceptionResolver resolver, Object defaultResults){
        try {
            if (type.isInstance(exception))
                return resolver.resolve(exception);
        }
        catch (Throwable ignore)
        {
            // any failure while resolving falls back to the default result
        }
        return defaultResults;
    }
    public Map<AnnouncementButtonAction, ButtonHandler> getButtonActions() {
        return buttonActions;
    }

    public <T extends Exception> T getExceptionAs(Class<T> type) {
        // Class.cast returns null for a null exception and throws ClassCastException when the
        // exception is of another type.
        return type.cast(exception);
    }

    public Exception getException() {
        return exception;
    }

    @Nullable
    public Long getId() {
        return id;
    }

    public <CLS extends Throwable,T> T resolveException(@NonNull Class<CLS> exceptionType, @NonNull ViewModelInterface.ExceptionResolver<CLS,T> exceptionResolver, @Nullable T defaultResults)
    {
        // With no exception the default is returned at once. For example, if exceptionType is
        // IllegalArgumentException but the held exception is an IOException, the default comes
        // back.
        return  exception == null? defaultResults : (T) ObjectUtils.resolveOrElse(() -> resolveIfInstance(exceptionType, exceptionResolver, defaultResults), defaultResults);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if((obj == null) || (ActionErrorHolder.class != obj.getClass()))
            return false;

        ActionErrorHolder other = (ActionErrorHolder) obj;

        // Equality covers only the exception and the button map. Two holders that differ only in
        // id are equal.
        return !(!Objects.equals(exception, other.exception) || !Objects.equals(buttonActions, other.buttonActions));
    }

    @Override
    public int hashCode() {
        return Objects.hash(exception, buttonActions);
    }
}
