/*
 * Unlike Runnable, run may throw checked exceptions and errors alike.
 */
package app.core.base.util;

/**
 * A piece of work that may throw; TaskRunner catches what it throws.
 */
public interface RunnableWithThrowable {
    void run() throws Throwable;
}
